/*
 * Shows the logo drawable as the whole home screen, as a single ImageView built in code; unlike
 * the other screens, it reads no arguments.
 */
package com.uc.App76;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/** The radio's home screen: the station's logo. */
public class RadioFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView logo = new ImageView(getContext());
        logo.setImageResource(R.drawable.logo);
        return logo;
    }
}
