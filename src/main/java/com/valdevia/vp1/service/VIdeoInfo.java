package com.valdevia.vp1.service;

import java.io.Serializable;

/**
 * One video as the lists, the player and the floating service hand it on. VideoLoader fills it
 * with the file path and name and the duration, size and date texts.
 */
public class VIdeoInfo implements Serializable {
    public String path;
    public String name;
    public String duration;
    public String size;
    public String date;
}
