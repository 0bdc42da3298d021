/*
 * Test helpers that do what Android would do around PlayerActivity. inicia creates RadioService
 * and registers its binder for bindService. It then builds the activity through setup and delivers
 * the activity's start intent as a start command. espera polls a condition while advancing the
 * main looper, and player, texto and imagem read the activity's views. servidor starts a local
 * HTTP server on urlInfo's port that answers /info, /foto and /stream.
 */
package com.uc.App76;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** Does the Android system's part for the start and the tests: binds and starts RadioService around PlayerActivity. */
class Sistema {
    static PlayerActivity inicia() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<RadioService> servico = Robolectric.buildService(RadioService.class).create();
        // The binder must be registered before the activity is built, so that a bindService call
        // during setup receives this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RadioService.class), servico.get().onBind(null));
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        // getNextStartedService returns the intent the activity passed to startService during
        // setup. startCommand then runs onStartCommand, which posts the notification and the
        // network broadcast.
        servico.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        return activity;
    }

    static boolean espera(BooleanSupplier pronto) throws InterruptedException {
        // Up to 200 rounds, each advancing the looper by 50 ms and then sleeping 50 ms of real
        // time, for about ten seconds in all. The real sleep gives the player and server threads
        // time to work.
        for (int vez = 0; vez < 200; vez++, Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (pronto.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    static ExoPlayer player(PlayerActivity activity) {
        // The ExoPlayer is reached through the PlayerView it is attached to.
        return (ExoPlayer) ((PlayerView) activity.findViewById(R.id.exoplayer)).getPlayer();
    }

    static String texto(PlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int imagem(PlayerActivity activity) {
        // Compares images by the resource id the drawable was created from, such as
        // R.mipmap.pause.
        return shadowOf(((ImageView) activity.findViewById(R.id.btnPlayPause)).getDrawable()).getCreatedFromResId();
    }

    static HttpServer servidor(String info) throws IOException {
        int porta = URI.create(new RadioDAO(RuntimeEnvironment.getApplication()).pegadados().getUrlInfo()).getPort();
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/info", troca -> responde(troca, info.getBytes("UTF-8")));
        servidor.createContext("/foto", troca -> responde(troca, Files.readAllBytes(Path.of("src/main/res/drawable/logo.png"))));
        servidor.createContext("/stream", troca -> {
            // A 44-byte WAV header followed by 80000 zero bytes. The format is 16-bit mono PCM at
            // 8000 Hz, with byte rate 16000 and block align 2, so the body is 40000 samples, five
            // seconds of silence.
            ByteBuffer wav = ByteBuffer.allocate(44 + 80000).order(ByteOrder.LITTLE_ENDIAN);
            // Both size fields are -1, which is 0xFFFFFFFF unsigned, so the header claims more
            // data than is sent.
            wav.put("RIFF".getBytes()).putInt(-1).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                    .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes()).putInt(-1);
            // A length of 0 makes HttpServer use chunked transfer. The exchange is not closed
            // here, so the reply stays open after the samples.
            troca.sendResponseHeaders(200, 0);
            troca.getResponseBody().write(wav.array());
            troca.getResponseBody().flush();
        });
        // A cached pool lets /info and /foto be answered while a /stream exchange is still open.
        servidor.setExecutor(Executors.newCachedThreadPool());
        servidor.start();
        return servidor;
    }

    private static void responde(HttpExchange troca, byte[] corpo) throws IOException {
        // Unlike /stream, these replies declare their exact length and close the exchange.
        troca.sendResponseHeaders(200, corpo.length);
        troca.getResponseBody().write(corpo);
        troca.close();
    }
}
