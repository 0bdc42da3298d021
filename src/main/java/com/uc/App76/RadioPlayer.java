/*
 * Creates a prepared ExoPlayer for a stream URL, with itself as the listener. It maps each change
 * in playback state to a status string sent as a broadcast action. prepare does not start
 * playback, and the caller owns the returned player.
 */
package com.uc.App76;

import android.content.Context;
import android.content.Intent;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

/** Builds the ExoPlayer for the station's stream and broadcasts its states to RadioUpdateReceiver. */
public class RadioPlayer implements Player.Listener {
    private final Context context;

    public RadioPlayer(Context context) {
        this.context = context;
    }

    public ExoPlayer prepare(String url) {
        ExoPlayer player = new ExoPlayer.Builder(context).build();
        player.addListener(this);
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
        return player;
    }

    @Override
    public void onEvents(Player player, Player.Events eventos) {
        // Other events are ignored, so a status is sent once per event batch in which the state or
        // the play-when-ready flag changed.
        if (!eventos.containsAny(Player.EVENT_PLAYBACK_STATE_CHANGED, Player.EVENT_PLAY_WHEN_READY_CHANGED)) {
            return;
        }
        int estado = player.getPlaybackState();
        if (estado == Player.STATE_IDLE || estado == Player.STATE_ENDED) {
            envia("Parado");
        } else if (!player.getPlayWhenReady()) {
            envia("Pausado");
        } else {
            // With play-when-ready set, buffering reports loading and ready reports playing; for
            // example, STATE_READY with playWhenReady true sends "Tocando".
            envia(estado == Player.STATE_BUFFERING ? "Carregando..." : "Tocando");
        }
    }

    @Override
    public void onPlayerError(PlaybackException erro) {
        envia("Stream indispon\u00edvel");
    }

    private void envia(String estado) {
        // setPackage limits delivery to receivers inside this app.
        context.sendBroadcast(new Intent(estado).setPackage(context.getPackageName()));
    }
}
