/*
 * Builds the news screen in code: a vertical layout with the news title at text size 22 above the
 * news text, both taken from the Radio in the fragment's arguments.
 */
package com.uc.App76;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** The news screen: the station's news title over its text. */
public class NoticiasFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws if the fragment was created without arguments, so the Radio must
        // be passed as a Serializable under the key "Radio".
        Radio radio = (Radio) requireArguments().getSerializable("Radio");
        LinearLayout tela = new LinearLayout(getContext());
        tela.setOrientation(LinearLayout.VERTICAL);
        TextView titulo = new TextView(getContext());
        titulo.setText(radio.getTituloNoticia());
        titulo.setTextSize(22);
        TextView texto = new TextView(getContext());
        texto.setText(radio.getTextoNoticia());
        tela.addView(titulo);
        tela.addView(texto);
        return tela;
    }
}
