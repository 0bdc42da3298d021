/*
 * Turns a drawer item id into an action. The about item shows a dialog with the developer e-mail
 * from RadioDAO.pegaSobre. The phone and mail items open the dialer and an e-mail composer. The
 * other items open a station value from Radio with ACTION_VIEW. An id that matches no branch does
 * nothing.
 */
package com.uc.App76;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

/** Opens what each drawer item stands for. */
public class NavigationSelect {
    private final Context context;
    private final Radio radio;

    public NavigationSelect(Context context, Radio radio) {
        this.context = context;
        this.radio = radio;
    }

    public void verificaMenuSelected(MenuItem item, Activity activity) {
        int id = item.getItemId();
        if (id == R.id.nav_item_sobre_app) {
            // The about text is read from the resources again on each click; it is not kept from
            // construction.
            new AlertDialog.Builder(activity, R.style.DialogStyle)
                    .setTitle(R.string.app_name)
                    .setMessage(new RadioDAO(context).pegaSobre().getEmailDev())
                    .show();
        } else if (id == R.id.nav_item_tel) {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + radio.getTelefone())));
        } else if (id == R.id.nav_item_mail) {
            activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + radio.getUrlContato())));
        } else if (id == R.id.nav_item_maps) {
            // Uri.encode escapes spaces and reserved characters in the address, so the whole
            // location stays inside the q parameter.
            abre(activity, "geo:0,0?q=" + Uri.encode(radio.getLocation()));
        } else if (id == R.id.nav_item_site) {
            abre(activity, radio.getUrlSite());
        } else if (id == R.id.nav_item_face) {
            abre(activity, radio.getUrlFace());
        } else if (id == R.id.nav_item_twitter) {
            abre(activity, radio.getUrlTwitter());
        } else if (id == R.id.nav_item_insta) {
            abre(activity, radio.getUrlInsta());
        } else if (id == R.id.nav_item_messenger) {
            abre(activity, radio.getUrlMessenger());
        }
    }

    /**
     * Every link item comes through here, and the string from Radio is parsed exactly as given.
     */
    private void abre(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
