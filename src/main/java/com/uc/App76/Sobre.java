package com.uc.App76;

/** The about data, read by RadioDAO like Radio. */
public class Sobre {
    String emailDev;

    public String getEmailDev() { return emailDev; }
}
