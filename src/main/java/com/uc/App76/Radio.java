/*
 * Carries the station's links, phone, address, stream URLs and news text as plain strings.
 * RadioDAO sets every String field by reflection from the string resource of the same name. The
 * class is Serializable so that fragments can receive it in their argument Bundle under "Radio".
 */
package com.uc.App76;

import java.io.Serializable;

/** The station's values, read by RadioDAO from the string resources named like the fields. */
public class Radio implements Serializable {
    /**
     * The field name is the resource name it is read from, so renaming a field changes which
     * resource fills it; each field needs a string resource of that name.
     */
    String urlStream, urlInfo, urlSite, urlFace, urlTwitter, urlInsta, urlWhats, urlWhatsAlt, urlMessenger;
    String telefone, urlContato, location, urlStreamVideo, urlPedirMusica, urlChat, tituloNoticia, textoNoticia;

    public String getUrlStream() { return urlStream; }
    public String getUrlInfo() { return urlInfo; }
    public String getUrlSite() { return urlSite; }
    public String getUrlFace() { return urlFace; }
    public String getUrlTwitter() { return urlTwitter; }
    public String getUrlInsta() { return urlInsta; }
    public String getUrlWhats() { return urlWhats; }
    public String getUrlWhatsAlt() { return urlWhatsAlt; }
    public String getUrlMessenger() { return urlMessenger; }
    public String getTelefone() { return telefone; }
    public String getUrlContato() { return urlContato; }
    public String getLocation() { return location; }
    public String getUrlStreamVideo() { return urlStreamVideo; }
    public String getUrlPedirMusica() { return urlPedirMusica; }
    public String getUrlChat() { return urlChat; }
    public String getTituloNoticia() { return tituloNoticia; }
    public String getTextoNoticia() { return textoNoticia; }
}
