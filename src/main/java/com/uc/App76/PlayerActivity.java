/*
 * Runs a single-station radio screen: it loads the station and about data from RadioDAO, binds and
 * starts RadioService, and builds the drawer, toolbar and bottom navigation, where every
 * destination gets the station as its "Radio" argument. It also prepares an ExoPlayer for the
 * audio stream. A RadioUpdateReceiver, registered on the first resume, takes the status
 * broadcasts, while a Timer polls programme info every two minutes and hands it to updateInfo,
 * which posts the view changes to the UI thread. The wake and Wi-Fi locks, timer, player, service
 * binding and receiver taken during onCreate and onResume are all released in onDestroy. sair
 * stops playback, shows a goodbye message and, three seconds later, finishes the activity and
 * stops the service.
 */
package com.uc.App76;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.navigation.NavArgument;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{
    private AppBarConfiguration mAppBarConfiguration;
    private NavigationView navigationView;
    private BottomNavigationView navView;
    /**
     * Station data read once in onCreate; the same object goes into bundle, the service intent and
     * the navigation arguments.
     */
    private Radio radio;
    private Sobre sobre;
    /**
     * Holds only the "Radio" entry and is passed as the arguments of every navigate call in this
     * class.
     */
    private Bundle bundle;
    private NavController navController;

    /**
     * Set only while the service is bound; it stays null from onCreate until onServiceConnected
     * runs, and again after a disconnect.
     */
    protected RadioService radioService;

    /**
     * Set to null by sair, which turns later player() calls and the release in onDestroy into
     * no-ops.
     */
    private ExoPlayer player;
    private PlayerView playerView;
    private PowerManager pm;
    private PowerManager.WakeLock wake;
    private WifiManager wm;
    private WifiManager.WifiLock wifilock;
    private RadioUpdateReceiver rReceiver;
    private ImageView btnPlayPause, fabWhats;
    private TextView textostatus1;
    private TextView textostatus2;
    private ImageView ivImgProg;

    private DrawerLayout drawerLayout;

    /**
     * The same intent is used to bind, start and stop the service, so all three act on one
     * RadioService with the station extra.
     */
    private Intent iService;
    private Timer timer;

    protected void onCreate(Bundle savedInstanceState){
        // The data is loaded and the bind request sent before super.onCreate; binding completes
        // asynchronously, so radioService is not yet usable anywhere in onCreate.
        radio = new RadioDAO(this).pegadados();
        sobre = new RadioDAO(this).pegaSobre();
        bundle = new Bundle();
        bundle.putSerializable("Radio",radio);
        iService = new Intent(this, RadioService.class);
        iService.putExtra("Radio",radio);
        // BIND_AUTO_CREATE creates the service if it is not running, so binding alone is enough
        // for it to exist while the activity is bound.
        bindService(iService, sConnect, BIND_AUTO_CREATE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        fabWhats = findViewById(R.id.fabWhats);
        btnPlayPause = findViewById(R.id.btnPlayPause);
        ivImgProg    = findViewById(R.id.imgProg);
        textostatus1 = findViewById(R.id.textostatus1);
        textostatus2 = findViewById(R.id.textostatus2);

        Toolbar toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        drawerLayout = findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,drawerLayout,toolBar,
                R.string.open_drawer,R.string.close_drawer);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        navigationView = findViewById(R.id.navView);
        navigationView.setNavigationItemSelectedListener(this);

        //BottomNav
        navView = findViewById(R.id.nav_view);

        // These four destinations are top-level, so the toolbar shows no Up arrow on them; the
        // chat destination is not listed and is treated as a child screen.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_radio, R.id.navigation_video, R.id.navigation_pedir_musica, R.id.navigation_noticias)
                .setOpenableLayout(drawerLayout)
                .build();

        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // The bundle becomes the start destination's arguments, so the first screen already
        // receives "Radio".
        navController.setGraph(R.navigation.mobile_navigation,bundle);
        // A default value is added to all five destinations so the station is still available when
        // a destination is reached without an explicit bundle, for example from the bottom
        // navigation.
        NavArgument radioArgument = new NavArgument.Builder().setDefaultValue(radio).build();
        navController.getGraph().findNode(R.id.navigation_radio).addArgument("Radio",radioArgument);
        navController.getGraph().findNode(R.id.navigation_video).addArgument("Radio",radioArgument);
        navController.getGraph().findNode(R.id.navigation_pedir_musica).addArgument("Radio",radioArgument);
        navController.getGraph().findNode(R.id.navigation_noticias).addArgument("Radio",radioArgument);
        navController.getGraph().findNode(R.id.navigation_chat).addArgument("Radio",radioArgument);

        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        powerManager();
        getInfo();
        verificaShare();
        verificaButtons();
        if (player == null) {
            RadioPlayer radioPlayer = new RadioPlayer(this);
            player = radioPlayer.prepare(radio.getUrlStream());
            playerView = findViewById(R.id.exoplayer);
            playerView.setPlayer(player);
            playerView.setKeepScreenOn(true);
        }
        // Passing false makes the button toggle between playing and paused instead of forcing
        // playback.
        btnPlayPause.setOnClickListener(view -> player(false));
    }

    /**
     * Hides the WhatsApp button, drawer items and bottom-navigation tabs whose backing value is
     * null or empty; the WhatsApp button uses INVISIBLE, so it keeps its space in the layout.
     */
    private void verificaButtons(){
        try {
            if(radio.getUrlSite() == null || radio.getUrlSite().isEmpty()){
                Menu menu = navigationView.getMenu();
                menu.findItem(R.id.nav_item_site).setVisible(false);
            }
            if(radio.getUrlFace() == null || radio.getUrlFace().isEmpty()){
                Menu menu = navigationView.getMenu();
                menu.findItem(R.id.nav_item_face).setVisible(false);
            }
            if(radio.getUrlTwitter() == null || radio.getUrlTwitter().isEmpty()){
                Menu menu = navigationView.getMenu();
                menu.findItem(R.id.nav_item_twitter).setVisible(false);
            }
            if(radio.getUrlInsta() == null || radio.getUrlInsta().isEmpty()){
                Menu menu = navigationView.getMenu();
                menu.findItem(R.id.nav_item_insta).setVisible(false);
            }
            if(radio.getUrlWhats() == null || radio.getUrlWhats().isEmpty()){
                fabWhats.setVisibility(View.INVISIBLE);
            }
            if(radio.getUrlMessenger() == null || radio.getUrlMessenger().isEmpty()){
                Menu menu = navigationView.getMenu();
                menu.findItem(R.id.nav_item_messenger).setVisible(false);
            }
            if(radio.getTelefone() == null || radio.getTelefone().isEmpty()){
                Menu menu = navigationView.getMenu();
                menu.findItem(R.id.nav_item_tel).setVisible(false);
            }
            if(radio.getUrlContato() == null || radio.getUrlContato().isEmpty()){
                Menu menu = navigationView.getMenu();
                menu.findItem(R.id.nav_item_mail).setVisible(false);
            }
            if(radio.getLocation() == null || radio.getLocation().isEmpty()){
                Menu menu = navigationView.getMenu();
                menu.findItem(R.id.nav_item_maps).setVisible(false);
            }
            if(sobre.getEmailDev() == null || sobre.getEmailDev().isEmpty()){
                Menu menu = navigationView.getMenu();
                menu.findItem(R.id.nav_item_sobre_app).setVisible(false);
            }
            if(radio.getUrlStreamVideo() == null || radio.getUrlStreamVideo().isEmpty()){
                Menu menu = navView.getMenu();
                menu.findItem(R.id.navigation_video).setVisible(false);
            }
            if(radio.getUrlPedirMusica() == null || radio.getUrlPedirMusica().isEmpty()){
                Menu menu = navView.getMenu();
                menu.findItem(R.id.navigation_pedir_musica).setVisible(false);
            }
            if(radio.getTituloNoticia() == null || radio.getTituloNoticia().isEmpty()){
                Menu menu = navView.getMenu();
                menu.findItem(R.id.navigation_noticias).setVisible(false);
            }
        }catch (NullPointerException e){
            // A null radio, sobre or menu item stops the checks here, so every item after the
            // failing one stays visible.
            e.printStackTrace();
            return;
        }
    }

    @Override
    protected void onStart() {
        // Runs on every start, so coming back from the background always shows the radio
        // destination again.
        navController.navigate(R.id.navigation_radio,bundle);
        // Starting the bound service makes it a started service as well, so it keeps running after
        // unbinding until stopService is called.
        startService(iService);
        super.onStart();
    }

    /**
     * Performs the same navigation as onStart, with the same station bundle.
     */
    protected void navigateToMusicFragment(){
        navController.navigate(R.id.navigation_radio,bundle);
    }

    //Alterna/inicia Player
    protected void player(boolean autoPlay) {
        // With autoPlay true, playback is forced on; with false, playWhenReady is flipped, so true
        // becomes false (pause) and false becomes true (resume). It does nothing once sair has
        // nulled the player.
        if(player != null) {
            if(autoPlay) {
                player.setPlayWhenReady(true);
            }
            else {
                player.setPlayWhenReady(!player.getPlayWhenReady());
            }
        }
    }

    @Override
    protected void onResume() {
        if (rReceiver == null) {
            // Registered on the first resume only. The action strings must match exactly what
            // the senders broadcast. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
            rReceiver = new RadioUpdateReceiver(this);
            registerReceiver(rReceiver, new IntentFilter("Conectando..."),RECEIVER_NOT_EXPORTED);
            registerReceiver(rReceiver, new IntentFilter("Carregando..."),RECEIVER_NOT_EXPORTED);
            registerReceiver(rReceiver, new IntentFilter("Tocando"),RECEIVER_NOT_EXPORTED);
            registerReceiver(rReceiver, new IntentFilter("play"),RECEIVER_NOT_EXPORTED);
            registerReceiver(rReceiver, new IntentFilter("Parado"),RECEIVER_NOT_EXPORTED);
            registerReceiver(rReceiver, new IntentFilter("Pausado"),RECEIVER_NOT_EXPORTED);
            registerReceiver(rReceiver, new IntentFilter("conectado"),RECEIVER_NOT_EXPORTED);
            registerReceiver(rReceiver, new IntentFilter("Sem conex\u00e3o"),RECEIVER_NOT_EXPORTED);
            registerReceiver(rReceiver, new IntentFilter("Stream indispon\u00edvel"),RECEIVER_NOT_EXPORTED);
            registerReceiver(rReceiver, new IntentFilter("UpdateTitle"),RECEIVER_NOT_EXPORTED);
            registerReceiver(rReceiver, new IntentFilter("Exit_To_Music_Fragment"),RECEIVER_NOT_EXPORTED);
            registerReceiver(rReceiver, new IntentFilter("Update_Player_Audio"),RECEIVER_NOT_EXPORTED);
        }

        super.onResume();
    }

    private ServiceConnection sConnect = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires RadioService's onBind to return its LocalBinder, since this only
            // works in the same process.
            RadioService.LocalBinder binder = (RadioService.LocalBinder) service;
            radioService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            radioService = null;
        }
    };

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sair, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The exit item goes through sair, so playback stops and the service is shut down, instead
        // of only closing the activity.
        if(id == R.id.menu_btn_sair) {
            sair();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer is closed before NavigationSelect handles the item; returning true marks the
        // item as the selected one.
        drawerLayout.closeDrawer(GravityCompat.START);
        new NavigationSelect(this, radio).verificaMenuSelected(item, this);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases what powerManager, getInfo, onCreate and onResume acquired; cancelling the
        // timer stops further info polls from touching views of the destroyed activity.
        timer.cancel();
        wake.release();
        wifilock.release();
        if (player != null) {
            player.release();
        }
        unbindService(sConnect);
        unregisterReceiver(rReceiver);
        super.onDestroy();
    }

    /**
     * Takes a View so it fits the signature of a layout click handler; the chooser title comes
     * from R.string.whats.
     */
    public void abrirWhats(View v) {
        chamaIntent(radio.getUrlWhats(), radio.getUrlWhatsAlt(), getString(R.string.whats));
    }

    /**
     * Chat is opened with the same station bundle as the other destinations.
     */
    public void abrirChat(View v){navController.navigate(R.id.navigation_chat,bundle);}

    //Destroi player e para servico de notification
    protected void sair() {
        // The player is released and nulled before the dialog appears, so the audio stops at once
        // while the message is still showing.
        if (player != null) {
            this.player.stop();
            this.player.release();
            this.player = null;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.DialogStyle).create();
        alertDialog.setMessage(getString(R.string.msg_saida));
        alertDialog.show();

        final Handler handler = new Handler();
        // Runs after the delay: it closes the dialog, finishes the activity, removes the
        // foreground notification (true) and then stops the service.
        final Runnable runnable = () -> {
            alertDialog.cancel();
            this.finish();
            radioService.stopForeground(true);
            stopService(iService);
        };
        // The delay of 3000 ms, or three seconds, is how long the exit message stays on screen.
        handler.postDelayed(runnable, 3000);
    }

    public void atualizaBtn (boolean tocando) {
        // While playing, the pause icon is shown as the next action; otherwise the play icon is
        // shown.
        if (tocando) {
            btnPlayPause.setImageResource(R.mipmap.pause);
        } else {
            btnPlayPause.setImageResource(R.mipmap.play);
        }
    }

    protected void updateInfo(Bitmap img, String nomePrograma, String nomeLocutor){
        // This is called from the Timer thread, so the view updates are posted to the UI thread. A
        // null image hides the view with GONE, and the next image shows it again. A null text
        // leaves the previous text in place.
        runOnUiThread(()->{
            if(img != null) {
                ivImgProg.setImageBitmap(img);
                ivImgProg.setVisibility(View.VISIBLE);
            }
            else {
                ivImgProg.setVisibility(View.GONE);
            }
            if(nomePrograma!=null){
                textostatus1.setText(nomePrograma);
            }
            if(nomeLocutor!=null) {
                textostatus2.setText(nomeLocutor);
            }
        });
    }

    protected void getInfo() {
        // The task runs on the Timer's own background thread, so the DAO call does not block the
        // UI thread; only updateInfo's posted block touches views.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                try{
                    RadioDAO dao = new RadioDAO(PlayerActivity.this);
                    Info info = dao.pegaInfo();
                    // The display value chooses which fields appear, and any value not listed in
                    // the switch leaves the views unchanged.
                    if(info != null && info.getDisplay() != null){
                        switch (info.getDisplay()){
                            case "programacao":
                                // If the presenter name appears inside the station's site URL, the
                                // second line shows the bare name. Otherwise both lines get
                                // prefixes: programme "Manhã" with presenter "Ana" gives
                                // info_part1 + " Manhã" and info_part2 + " Ana".
                                if (!info.getNomeLocutor().isEmpty() && PlayerActivity.this.radio.getUrlSite().contains(info.getNomeLocutor())) {
                                    updateInfo(info.getFotoLocutor(), getString(R.string.info_part1)+ " " + info.getNomePrograma(), info.getNomeLocutor());
                                    break;
                                }
                                else {
                                    if(!info.getNomeLocutor().isEmpty() && !info.getNomePrograma().isEmpty()) {
                                        updateInfo(info.getFotoLocutor(), getString(R.string.info_part1) + " " + info.getNomePrograma(), getString(R.string.info_part2) + " " + info.getNomeLocutor());
                                        break;
                                    }
                                    // If either name is empty, only the image is updated and both
                                    // text lines keep their previous values.
                                    updateInfo(info.getFotoLocutor(), null, null);
                                    break;
                                }
                            case "site":
                                // Site mode shows the site name on the first line and the slogan
                                // on the second.
                                updateInfo(info.getFotoLocutor(), info.getNomeSite(), info.getSloganSite());
                                break;
                            case "Sem conex\u00e3o":
                                // Here the first line shows the current song, and the second line
                                // is left unchanged because of the null.
                                updateInfo(info.getFotoLocutor(), info.getMusicaAtual(), null);
                                break;
                            default:
                                break;
                        }
                    }
                }catch (StringIndexOutOfBoundsException e){
                    e.printStackTrace();
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        },0, 120000);// Repetir a cada 2 min
    }

    private void powerManager() {
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off, so the stream can keep
        // playing in the background.
        wake = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myapp:MyWakeLock");

        // The WifiManager is taken from the application context, not the activity, so the service
        // handle does not hold on to this activity.
        wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifilock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF ,"wifilock");
        // The wake lock times out after 4*60*60*1000 = 14,400,000 ms even if it is never released;
        // the Wi-Fi lock has no timeout and is held until onDestroy.
        wake.acquire(4*60*60*1000L /*4 hours*/);
        wifilock.acquire();
    }

    /**
     * Counts calls, one per onCreate, in the "EvaluationCount" preferences. The stored value goes
     * 0→1 … 6→7 over the first seven launches, so the eighth launch finds 7, resets it to 0 and
     * may show the rating prompt, which repeats on every eighth launch after that.
     */
    private void verificaShare(){
        SharedPreferences sharedPreferencesAvalia = getSharedPreferences("Avaliar",MODE_PRIVATE);
        SharedPreferences.Editor editorAvalia = sharedPreferencesAvalia.edit();

        SharedPreferences sharedPreferencesCount = getSharedPreferences("EvaluationCount",MODE_PRIVATE);
        SharedPreferences.Editor editorCount = sharedPreferencesCount.edit();
        //Solicitar avaliaçao quando o contador de acessos chega a 7
        if(sharedPreferencesCount.getInt("EvaluationCount",0) == 7){
            editorCount.putInt("EvaluationCount",0);
            editorCount.apply();
            // The flag defaults to true, so the prompt is shown until the user picks "Avaliar" or
            // "Não Avaliar"; "Depois" keeps it true, so the prompt returns eight launches later.
            if(sharedPreferencesAvalia.getBoolean("NotAvaliable",true)){
                AlertDialog.Builder ad = new AlertDialog.Builder(this,R.style.DialogStyle);
                ad.setView(R.layout.layout_avalie);
                ad.setPositiveButton("Depois",(dialog,which)->{
                    editorAvalia.putBoolean("NotAvaliable",true);
                    editorAvalia.apply();
                });
                ad.setNeutralButton("Avaliar",(dialog,which)->{
                    editorAvalia.putBoolean("NotAvaliable",false);
                    editorAvalia.apply();
                    // Opens the store page, built from the R.string.compartilhar_part2 prefix
                    // followed by this app's package name.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.compartilhar_part2) + getPackageName())));
                });
                ad.setNegativeButton("Não Avaliar",(dialog,which)->{
                    editorAvalia.putBoolean("NotAvaliable",false);
                    editorAvalia.apply();
                });
                ad.show();
            }
            // Returning here skips the increment, so the counter restarts from the 0 written
            // above.
            return;
        }
        editorCount.putInt("EvaluationCount",sharedPreferencesCount.getInt("EvaluationCount",0) + 1);
        editorCount.apply();
    }

    /**
     * Opens suri in any app that can handle it, using a chooser titled with app. If no app
     * matches, it tries suriAlt in the first installed package of the pair tied to the app label,
     * then the second package, and finally suriAlt with no package restriction.
     */
    private void chamaIntent(String suri, String suriAlt, String app) {
        Toast.makeText(this, "aguarde... redirecionando...", Toast.LENGTH_LONG).show();
        Uri uri = Uri.parse(suri);
        Uri uriAlt = Uri.parse(suriAlt);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        Intent intentAlt = new Intent(Intent.ACTION_VIEW, uriAlt);
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        // queryIntentActivities returns every activity that can handle the intent, so an empty
        // list means no installed app handles the primary URI.
        boolean isIntentSafe = activities.size() > 0;
        if (isIntentSafe) {
            startActivity(Intent.createChooser(intent, app));
        } else {
            String package1 = null;
            String package2 = null;
            // Each known label selects a full app and an alternate app of the same service; the
            // first package is always tried before the second.
            if("Facebook".equals(app)){
                package1 = "com.facebook.katana";
                package2 = "com.facebook.lite";
            }
            if("Twitter".equals(app)){
                package1 = "com.twitter.android";
                package2 = "com.twitter.android.lite";
            }
            if("Whatsapp".equals(app)){
                package1 = "com.whatsapp";
                package2 = "com.whatsapp.w4b";
            }
            if(checaPackage(package1)){
                intentAlt.setPackage(package1);
                startActivity(intentAlt);
            }else if(checaPackage(package2)){
                intentAlt.setPackage(package2);
                startActivity(intentAlt);
            }
            else{
                startActivity(new Intent(Intent.ACTION_VIEW, uriAlt));
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed or not visible
     * to this app, and that case is turned into false.
     */
    private boolean checaPackage(String name) {
        try{
            getPackageManager().getPackageInfo(name, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
