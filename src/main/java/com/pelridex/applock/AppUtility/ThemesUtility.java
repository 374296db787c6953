package com.pelridex.applock.AppUtility;

/**
 * Where the themes server is. Its address is this machine, on the port that the setting
 * applock.themes.port names; every path the server sends is appended to BASE_URL.
 */
public class ThemesUtility {

    public static String BASE_URL = "http://localhost:" + Integer.getInteger("applock.themes.port", 8080) + "/";
    public static final String UPDATE_DATE_PATH = "update_date";
    /** Path of the themes catalogue. */
    public static final String THEMES_PATH = "themes";
    /** The catalogue's update date as the server last told it; "" until it answers. */
    public static String updateDate = "";
}
