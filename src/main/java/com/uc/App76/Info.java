/*
 * Holds what RadioDAO.pegaInfo reads from the info URL: six text fields set from the JSON keys of
 * the same names, and the announcer's photo as a decoded Bitmap, left null when none is fetched.
 */
package com.uc.App76;

import android.graphics.Bitmap;

/** What the station's info URL says is on air now. */
public class Info {
    String display, nomePrograma, nomeLocutor, nomeSite, sloganSite, musicaAtual;
    Bitmap fotoLocutor;

    public String getDisplay() { return display; }
    public String getNomePrograma() { return nomePrograma; }
    public String getNomeLocutor() { return nomeLocutor; }
    public Bitmap getFotoLocutor() { return fotoLocutor; }
    public String getNomeSite() { return nomeSite; }
    public String getSloganSite() { return sloganSite; }
    public String getMusicaAtual() { return musicaAtual; }
}
