/*
 * Dispatches on the broadcast action string to calls on PlayerActivity. "Tocando" sets the play
 * button one way, and "Pausado" or "Parado" sets it the other way. "play" and "conectado" call
 * player(true), "Update_Player_Audio" calls player(false), and "Exit_To_Music_Fragment" navigates.
 * Any other action, such as "Carregando..." or "Sem conexão", is shown as a toast with the action
 * text.
 */
package com.uc.App76;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/** Turns the status broadcasts of RadioPlayer and RadioService into PlayerActivity's actions. */
public class RadioUpdateReceiver extends BroadcastReceiver {
    private final PlayerActivity activity;

    public RadioUpdateReceiver(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "Tocando":
                activity.atualizaBtn(true);
                break;
            case "Pausado":
            case "Parado":
                activity.atualizaBtn(false);
                break;
            case "play":
            case "conectado":
                activity.player(true);
                break;
            case "Update_Player_Audio":
                activity.player(false);
                break;
            case "Exit_To_Music_Fragment":
                activity.navigateToMusicFragment();
                break;
            default:
                Toast.makeText(activity, intent.getAction(), Toast.LENGTH_SHORT).show();
        }
    }
}
