package com.valdevia.vp1.service;

import java.io.Serializable;

/**
 * One video as the lists, the player and the floating service hand it on. VideoLoader fills it:
 * url is the file path, quality the name, subtitleUrl the duration text, thumbnailUrl the size
 * text and title the date text.
 */
public class VIdeoInfo implements Serializable {
    public String url;
    public String quality;
    public String subtitleUrl;
    public String thumbnailUrl;
    public String title;
}
