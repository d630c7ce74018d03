package com.cyrovia.md5.app.video;

import java.util.ArrayList;

/** The addresses a parse gave for the episode being opened; one address plays at once. */
public class PlaySelectEvent {
    public ArrayList<String> urls;
}
