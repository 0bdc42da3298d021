/*
 * Serves three navigation destinations with one WebView screen and picks the URL from the current
 * destination id. Video and song request have their own URLs, and any other destination gets the
 * chat URL. JavaScript is enabled, and a plain WebViewClient keeps link navigation inside the
 * view.
 */
package com.uc.App76;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

/** The video, song request and chat screens: the page of the station's value for the destination. */
public class WebFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Radio comes from the fragment's arguments under "Radio", as in the news screen.
        Radio radio = (Radio) requireArguments().getSerializable("Radio");
        int destino = NavHostFragment.findNavController(this).getCurrentDestination().getId();
        WebView web = new WebView(getContext());
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        if (destino == R.id.navigation_video) {
            web.loadUrl(radio.getUrlStreamVideo());
        } else if (destino == R.id.navigation_pedir_musica) {
            web.loadUrl(radio.getUrlPedirMusica());
        } else {
            web.loadUrl(radio.getUrlChat());
        }
        return web;
    }
}
