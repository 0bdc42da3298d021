/*
 * Starts PlayerActivity with its service through Sistema. It waits until the first status line has
 * text and the button shows pause. It then prints the two status lines, the button state, the
 * player's media URI, its position in seconds and its playback state. Last come the titles of the
 * visible drawer items and bottom-bar items.
 */
package com.uc.App76;

import android.view.Menu;

import androidx.media3.common.Player;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: runs PlayerActivity against stubs/RadioServer.java until it plays and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class Inicio {
    @Test
    public void inicia() throws Exception {
        PlayerActivity activity = Sistema.inicia();
        // The result of espera is ignored, so the printout runs even if the condition never held
        // within its roughly ten seconds.
        Sistema.espera(() -> Sistema.texto(activity, R.id.textostatus1).length() > 0 && Sistema.imagem(activity) == R.mipmap.pause);
        Player player = Sistema.player(activity);
        // The position uses integer division, so 2500 ms prints as 2 s.
        System.out.println(Sistema.texto(activity, R.id.textostatus1) + "\n" + Sistema.texto(activity, R.id.textostatus2)
                + "\nbotão: " + (Sistema.imagem(activity) == R.mipmap.pause ? "pause" : "play")
                + "\nplayer: " + player.getCurrentMediaItem().localConfiguration.uri + " em " + player.getCurrentPosition() / 1000
                + " s, " + (player.getPlaybackState() == Player.STATE_BUFFERING ? "carregando" : "estado " + player.getPlaybackState())
                + "\nmenu: " + visiveis(((NavigationView) activity.findViewById(R.id.navView)).getMenu())
                + "\nabas: " + visiveis(((BottomNavigationView) activity.findViewById(R.id.nav_view)).getMenu()));
    }

    /**
     * Hidden items are left out, and each title is followed by "; ".
     */
    private static String visiveis(Menu menu) {
        StringBuilder itens = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                itens.append(menu.getItem(i).getTitle()).append("; ");
            }
        }
        return itens.toString();
    }
}
