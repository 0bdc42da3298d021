/*
 * Fills Radio, Sobre and Info through preenche, which walks an object's declared String fields and
 * sets each one from a lookup by field name. Radio and Sobre take their values from string
 * resources, and Info takes its values from the info JSON. pegaInfo makes blocking network reads,
 * first of the JSON and then of the photo.
 */
package com.uc.App76;

import android.content.Context;
import android.graphics.BitmapFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

/** Reads the station's values and the about data from string resources, the program on air from the info URL. */
public class RadioDAO {
    private final Context context;

    public RadioDAO(Context context) {
        this.context = context;
    }

    public Radio pegadados() {
        return preenche(new Radio(), this::recurso);
    }

    public Sobre pegaSobre() {
        return preenche(new Sobre(), this::recurso);
    }

    /** Info's text fields come from the JSON fields of the same names; fotoLocutor is the photo's URL. */
    public Info pegaInfo() {
        Info info = new Info();
        // Any IOException or JSONException sets both display and musicaAtual to "Sem conexão", and
        // the other fields keep whatever was already set. This includes a failed photo download
        // that happens after the JSON was parsed.
        try (InputStream in = new URL(recurso("urlInfo")).openStream()) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // optString returns an empty string for a missing key, so a reply of {} leaves every
            // text field empty rather than null.
            preenche(info, json::optString);
            String foto = json.optString("fotoLocutor");
            if (!foto.isEmpty()) {
                try (InputStream img = new URL(foto).openStream()) {
                    info.fotoLocutor = BitmapFactory.decodeStream(img);
                }
            }
        } catch (IOException | JSONException e) {
            info.display = info.musicaAtual = "Sem conex\u00e3o";
        }
        return info;
    }

    private String recurso(String nome) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(nome, "string", context.getPackageName()));
    }

    private static <T> T preenche(T objeto, Function<String, String> valor) {
        // Only fields declared on the class itself are visited, not inherited ones. Fields that
        // are not Strings, such as fotoLocutor, are skipped.
        for (Field campo : objeto.getClass().getDeclaredFields()) {
            if (campo.getType() == String.class) {
                try {
                    campo.set(objeto, valor.apply(campo.getName()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return objeto;
    }
}
