/*
 * Global static store for the ad settings that SplashActivity reads from its server response. The
 * fields it fills stay null until that response arrives, and each later entry of the response
 * array overwrites the one before.
 */
package com.valdevia.vp1;

public class JsonActivity {
    public static String appid;
    public static String gbanner;
    public static String ginter;
    public static String gnative;
    public static String fbbanner;
    public static String fbinter;
    public static String gameison;
    public static String fbreward;
    public static String fbnative;
    public static String startapp;
    public static String live;
    public static String addocchi;
    public static String gamezope;
    public static String qureca;
    public static String advetize;
    public static String fbnativebanner;

    public static String date;
    public static String name;
    public static String icon;
    public static String packagename;
    public static String link;
    /**
     * A boxed Boolean, so it starts as null rather than false.
     */
    public static Boolean fbngindicator;

}
