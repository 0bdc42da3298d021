/*
 * A service that is both bound and started. Binding returns the service itself through
 * LocalBinder. Each start command makes it a foreground service with a low-importance notification
 * that reopens PlayerActivity, then broadcasts whether an active network exists.
 */
package com.uc.App76;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;

/** Keeps the app in the foreground while the radio plays, and tells PlayerActivity whether there is a network. */
public class RadioService extends Service {
    private static final String CANAL = "radio";
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The channel is created again on every start command, before startForeground uses its id.
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CANAL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        PendingIntent abrir = PendingIntent.getActivity(this, 0, new Intent(this, PlayerActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        startForeground(1, new Notification.Builder(this, CANAL)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name))
                .setContentIntent(abrir)
                .build());
        // getActiveNetwork returns null when there is no default network. The result becomes the
        // action "conectado" or "Sem conexão", which RadioUpdateReceiver handles.
        boolean conectado = getSystemService(ConnectivityManager.class).getActiveNetwork() != null;
        sendBroadcast(new Intent(conectado ? "conectado" : "Sem conex\u00e3o").setPackage(getPackageName()));
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
