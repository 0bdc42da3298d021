/*
 * Robolectric tests of PlayerActivity as a user sees it. Each test starts the activity with
 * RadioService bound and started by Sistema.inicia. Tests that need the info URL or the stream
 * start a local HttpServer through Sistema.servidor on urlInfo's port. para stops that server
 * after each test so the next test can bind the port. tela and pagina idle the main looper before
 * reading the shown destination's view, so pending navigation has already run.
 */
package com.uc.App76;

import static com.uc.App76.Sistema.espera;
import static com.uc.App76.Sistema.imagem;
import static com.uc.App76.Sistema.player;
import static com.uc.App76.Sistema.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read from the same string resources as the app, so the expected URLs follow the resource
     * values.
     */
    private final Radio radio = new RadioDAO(app).pegadados();
    private HttpServer servidor;

    @After
    public void para() {
        if (servidor != null) {
            // stop(0) closes at once, without waiting for exchanges still open, such as a /stream
            // reply.
            servidor.stop(0);
        }
    }

    private static View tela(PlayerActivity activity) {
        // Idling first runs pending fragment transactions, so the view returned belongs to the
        // destination just selected.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment().getView();
    }

    private static String pagina(PlayerActivity activity) {
        return shadowOf((WebView) tela(activity)).getLastLoadedUrl();
    }

    @Test
    public void iniciaNaTelaDaRadioComOStreamPreparado() {
        PlayerActivity activity = Sistema.inicia();
        assertNotNull(activity.radioService);
        // The home destination is RadioFragment, whose view is a lone ImageView.
        assertTrue(tela(activity) instanceof ImageView);
        assertEquals(radio.getUrlStream(), player(activity).getCurrentMediaItem().localConfiguration.uri.toString());

        // A second activity driven only by Robolectric's lifecycle, with no start command sent to
        // the service. It then goes through pause and resume.
        var outra = Robolectric.buildActivity(PlayerActivity.class).setup().pause().resume();
        var exo = player(outra.get());
        // After Update_Player_Audio is handled, the second activity's player is expected to be set
        // to play when ready.
        app.sendBroadcast(new Intent("Update_Player_Audio").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(exo.getPlayWhenReady());
        outra.destroy();
        // Destroying the activity must release its ExoPlayer, and the latest wake lock must no
        // longer be held.
        assertTrue(exo.isReleased());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void servicoNotificaEOsAvisosTocamEPausam() throws Exception {
        // An empty JSON reply gives an Info with empty text fields. The same server also answers
        // /stream, so playback can reach playing.
        servidor = Sistema.servidor("{}");
        PlayerActivity activity = Sistema.inicia();
        // The first notification posted is RadioService's foreground notification, and its content
        // intent must open PlayerActivity.
        assertEquals(PlayerActivity.class.getName(), shadowOf(shadowOf(app.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        // The pause image appears once playback runs. The click then pauses playback, and the
        // image goes back to play.
        assertTrue(espera(() -> imagem(activity) == R.mipmap.pause));
        activity.findViewById(R.id.btnPlayPause).performClick();
        assertTrue(espera(() -> imagem(activity) == R.mipmap.play));
    }

    @Test
    public void mostraOProgramaOuOSite() throws Exception {
        // fotoLocutor points at the local server's /foto path, made by replacing "info" with
        // "foto" in urlInfo, so …/info becomes …/foto.
        servidor = Sistema.servidor("{\"display\":\"programacao\",\"nomePrograma\":\"Manhã 76\",\"nomeLocutor\":\"Ana\","
                + "\"fotoLocutor\":\"" + radio.getUrlInfo().replace("info", "foto") + "\"}");
        PlayerActivity programa = Sistema.inicia();
        // With display "programacao", the lines show the program and announcer with their
        // prefixes, and the photo view is visible.
        assertTrue(espera(() -> texto(programa, R.id.textostatus2).equals("Locutor: Ana")));
        assertEquals("Programa: Manhã 76", texto(programa, R.id.textostatus1));
        assertEquals(View.VISIBLE, programa.findViewById(R.id.imgProg).getVisibility());
        // This server is stopped here before a new one binds the same port, because para stops
        // only the last one.
        servidor.stop(0);

        // With display "site", the site name and slogan fill the two lines instead.
        servidor = Sistema.servidor("{\"display\":\"site\",\"nomeSite\":\"Rádio 76\",\"sloganSite\":\"A sua rádio\"}");
        PlayerActivity site = Sistema.inicia();
        assertTrue(espera(() -> texto(site, R.id.textostatus2).equals("A sua rádio")));
        assertEquals("Rádio 76", texto(site, R.id.textostatus1));
    }

    @Test
    public void semRedeNemServidorMostraSemConexaoEStreamIndisponivel() throws Exception {
        // No active network and no server: the test expects a "Sem conexão" toast, a player not
        // set to play, and "Sem conexão" in the first line from pegaInfo's fallback.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        PlayerActivity activity = Sistema.inicia();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sem conexão", ShadowToast.getTextOfLatestToast());
        assertFalse(player(activity).getPlayWhenReady());
        assertTrue(espera(() -> texto(activity, R.id.textostatus1).equals("Sem conexão")));
        // Without a photo the program image is hidden; calling updateInfo with a bitmap shows it
        // again.
        assertEquals(View.GONE, activity.findViewById(R.id.imgProg).getVisibility());
        activity.updateInfo(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), null, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgProg).getVisibility());
        // The stream cannot load, and RadioPlayer's error broadcast arrives as this toast.
        assertTrue(espera(() -> "Stream indisponível".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void menuAbreCadaValorEEscondeOsVazios() {
        PlayerActivity activity = Sistema.inicia();
        Menu menu = ((NavigationView) activity.findViewById(R.id.navView)).getMenu();
        // Messenger is expected to be hidden, while the seven items below still open their values.
        assertFalse(menu.findItem(R.id.nav_item_messenger).isVisible());
        // itens and abertos are parallel arrays: clicking each item must start an activity whose
        // data is the string at the same index, built the same way NavigationSelect builds it.
        int[] itens = {R.id.nav_item_site, R.id.nav_item_face, R.id.nav_item_twitter, R.id.nav_item_insta,
            R.id.nav_item_tel, R.id.nav_item_mail, R.id.nav_item_maps};
        String[] abertos = {radio.getUrlSite(), radio.getUrlFace(), radio.getUrlTwitter(), radio.getUrlInsta(),
            "tel:" + radio.getTelefone(), "mailto:" + radio.getUrlContato(), "geo:0,0?q=" + Uri.encode(radio.getLocation())};
        for (int i = 0; i < itens.length; i++) {
            menu.performIdentifierAction(itens[i], 0);
            assertEquals(abertos[i], shadowOf(activity).getNextStartedActivity().getDataString());
        }
        menu.performIdentifierAction(R.id.nav_item_sobre_app, 0);
        // The about dialog shows the emailDev resource, read through Sobre.
        assertEquals(app.getString(R.string.emailDev), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void whatsappCaiParaOEnderecoAlternativo() {
        PlayerActivity activity = Sistema.inicia();
        View botao = activity.findViewById(R.id.fabWhats);
        // Without WhatsApp installed, the click opens urlWhatsAlt with no target package.
        botao.performClick();
        Intent semApp = shadowOf(activity).getNextStartedActivity();
        assertEquals(radio.getUrlWhatsAlt(), semApp.getDataString());
        assertNull(semApp.getPackage());

        ShadowPackageManager pacotes = shadowOf(app.getPackageManager());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Once com.whatsapp is installed, the intent targets that package.
        pacotes.installPackage(whatsapp);
        botao.performClick();
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getPackage());

        // When something resolves urlWhats, the started intent wraps a view of urlWhats in
        // EXTRA_INTENT.
        pacotes.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(radio.getUrlWhats())), new ResolveInfo());
        botao.performClick();
        Intent escolha = shadowOf(activity).getNextStartedActivity();
        assertEquals(radio.getUrlWhats(), escolha.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());
    }

    @Test
    public void abasEChatMostramSuasTelas() {
        PlayerActivity activity = Sistema.inicia();
        BottomNavigationView abas = activity.findViewById(R.id.nav_view);
        // pagina idles the looper, so the WebView has loaded its URL before it is read.
        abas.setSelectedItemId(R.id.navigation_video);
        assertEquals(radio.getUrlStreamVideo(), pagina(activity));
        abas.setSelectedItemId(R.id.navigation_pedir_musica);
        assertEquals(radio.getUrlPedirMusica(), pagina(activity));
        abas.setSelectedItemId(R.id.navigation_noticias);
        // The news view's second child is the text under the title.
        TextView texto = (TextView) ((ViewGroup) tela(activity)).getChildAt(1);
        assertEquals(radio.getTextoNoticia(), texto.getText().toString());
        // The chat destination is neither video nor song request, so WebFragment takes its chat
        // branch.
        activity.findViewById(R.id.btnChat).performClick();
        assertEquals(radio.getUrlChat(), pagina(activity));
    }

    @Test
    public void sairLiberaOPlayerEFechaEmTresSegundos() {
        PlayerActivity activity = Sistema.inicia();
        // Leaving releases the player at once and shows the msg_saida dialog. The activity
        // finishes, and RadioService stops, only after three seconds of looper time.
        shadowOf(activity).clickMenuItem(R.id.menu_btn_sair);
        assertTrue(player(activity).isReleased());
        assertEquals(app.getString(R.string.msg_saida), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // idleFor advances the main looper's clock, so the delay passes without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
        assertEquals(RadioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void pedeAvaliacaoNoOitavoInicio() {
        SharedPreferences contagem = app.getSharedPreferences("EvaluationCount", 0);
        // With the count at 6, the first start shows no dialog and the second start asks for a
        // rating.
        contagem.edit().putInt("EvaluationCount", 6).commit();
        Sistema.inicia();
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        Sistema.inicia();
        AlertDialog pedido = ShadowAlertDialog.getLatestAlertDialog();
        // The invitation text is the first child of the dialog's custom view.
        View convite = ((ViewGroup) pedido.findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals(app.getString(R.string.avalie), ((TextView) convite).getText().toString());
        pedido.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // After the positive answer, a reset to 7 brings the dialog again. After the negative
        // answer, the same reset brings none, so two dialogs have been shown in total.
        contagem.edit().putInt("EvaluationCount", 7).commit();
        Sistema.inicia();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        contagem.edit().putInt("EvaluationCount", 7).commit();
        Sistema.inicia();
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // With NotAvaliable set in Avaliar and the count at 7, a dialog appears again. Its neutral
        // button opens compartilhar_part2 followed by the package name.
        app.getSharedPreferences("Avaliar", 0).edit().putBoolean("NotAvaliable", true).commit();
        contagem.edit().putInt("EvaluationCount", 7).commit();
        PlayerActivity activity = Sistema.inicia();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.compartilhar_part2) + app.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
