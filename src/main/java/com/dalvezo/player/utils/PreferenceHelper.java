/*
 * Stores the player's settings as typed values in one private SharedPreferences file, with a
 * static setter and getter per key so callers never handle key strings. Each setter opens the
 * file, writes one value and commits it before returning, and each getter falls back to a fixed
 * default when the key was never stored. The int codes at the end are the stored values for the
 * screen-rate, replay and sensitivity settings, and FrameSelector reads the start channel and
 * replay option from here.
 */
package com.dalvezo.player.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    /**
     * Name of the preferences file; every accessor opens this same file, so all keys share one
     * namespace and changing the name leaves previously saved settings unread.
     */
    private static final String PREF_KEY = "4DPlayer";

    /**
     * Key strings as stored on disk; renaming one leaves the value already saved under the old
     * name unread, and the getter returns its default instead.
     */
    private static final String VALUE_KEY_SCREEN_RATE = "SCREEN_RATE";
    private static final String VALUE_KEY_REPLAY_OPTION = "REPLAY_OPTION";
    private static final String VALUE_KEY_SENSITIVITY_SETTING = "SENSITIVITY_SETTING";
    private static final String VALUE_KEY_START_CHANNEL = "START_CHANNEL";
    private static final String VALUE_KEY_USE_MOBILE_DATA = "USE_MOBILE_DATA";
    private static final String VALUE_KEY_ZOOM_MAX = "ZOOM_MAX";
    private static final String VALUE_KEY_ZOOM_MIN = "ZOOM_MIN";
    private static final String VALUE_KEY_VOD_SERVER_ADDRESS = "VOD_SERVER_ADDRESS";
    private static final String VALUE_KEY_VOD_SERVER_PORT = "VOD_SERVER_PORT";
    private static final String VALUE_KEY_HTTP_SERVER_ADDRESS = "HTTP_SERVER_ADDRESS";
    private static final String VALUE_KEY_HTTP_SERVER_PORT = "HTTP_SERVER_PORT";
    private static final String VALUE_KEY_WEB_SERVER_ADDRESS = "WEB_SERVER_ADDRESS";
    private static final String VALUE_KEY_WEB_SERVER_PORT = "WEB_SERVER_PORT";

    /**
     * commit writes to storage synchronously on the calling thread and returns a success flag,
     * which is not checked here.
     */
    public static void setScreenRate(Context context, int newRate) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(VALUE_KEY_SCREEN_RATE, newRate);
        editor.commit();
    }

    /**
     * Defaults to FIT_TO_SCREEN until setScreenRate has been called.
     */
    public static int getScreenRate(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        return preferences.getInt(VALUE_KEY_SCREEN_RATE, FIT_TO_SCREEN);
    }

    /**
     * Any int may be stored; FrameSelector only compares the value against REPLAY_NONE.
     */
    public static void setReplayOption(Context context, int newOption) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(VALUE_KEY_REPLAY_OPTION, newOption);
        editor.commit();
    }

    /**
     * Defaults to REPLAY_NONE, under which FrameSelector pauses on the last frame at end of stream
     * instead of ending its thread.
     */
    public static int getReplayOption(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        return preferences.getInt(VALUE_KEY_REPLAY_OPTION, REPLAY_NONE);
    }

    public static void setSensitivitySetting(Context context, int newSensitivity) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(VALUE_KEY_SENSITIVITY_SETTING, newSensitivity);
        editor.commit();
    }

    /**
     * Defaults to SENSITIVITY_HIGH when never set.
     */
    public static int getSensitivitySetting(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        return preferences.getInt(VALUE_KEY_SENSITIVITY_SETTING, SENSITIVITY_HIGH);
    }

    /**
     * No range check here; FrameSelector clamps a channel beyond a file's track count to the last
     * track when it opens the file.
     */
    public static void setStartChannel(Context context, int newChannel) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(VALUE_KEY_START_CHANNEL, newChannel);
        editor.commit();
    }

    /**
     * Defaults to channel 0, the first track.
     */
    public static int getStartChannel(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        return preferences.getInt(VALUE_KEY_START_CHANNEL, 0);
    }

    public static void setUsingMobileData(Context context, boolean isUsingMobileData) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(VALUE_KEY_USE_MOBILE_DATA, isUsingMobileData);
        editor.commit();
    }

    /**
     * Defaults to false when never set.
     */
    public static boolean isUsingMobileData(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        return preferences.getBoolean(VALUE_KEY_USE_MOBILE_DATA,false);
    }

    public static void setZoomMax(Context context, int max) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(VALUE_KEY_ZOOM_MAX, max);
        editor.commit();
    }

    /**
     * Defaults to 300 when unset; nothing here keeps it above the value of getZoomMin.
     */
    public static int getZoomMax(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        return preferences.getInt(VALUE_KEY_ZOOM_MAX,300);
    }

    public static void setZoomMin(Context context, int min) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(VALUE_KEY_ZOOM_MIN, min);
        editor.commit();
    }

    /**
     * Defaults to 100 when unset.
     */
    public static int getZoomMin(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        return preferences.getInt(VALUE_KEY_ZOOM_MIN,100);
    }

    /**
     * Address and port are stored under separate keys, so changing a server means calling both
     * setters.
     */
    public static void setVodServerAddress(Context context, String address) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(VALUE_KEY_VOD_SERVER_ADDRESS, address);
        editor.commit();
    }

    public static String getVodServerAddress(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        return preferences.getString(VALUE_KEY_VOD_SERVER_ADDRESS,"");
    }

    public static void setVodServerPort(Context context, int port) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(VALUE_KEY_VOD_SERVER_PORT, port);
        editor.commit();
    }

    /**
     * Defaults to 0 when the port was never stored.
     */
    public static int getVodServerPort(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        return preferences.getInt(VALUE_KEY_VOD_SERVER_PORT,0);
    }

    /**
     * Same pattern as the VOD server setting, under its own pair of keys.
     */
    public static void setHttpServerAddress(Context context, String address) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(VALUE_KEY_HTTP_SERVER_ADDRESS, address);
        editor.commit();
    }

    public static String getHttpServerAddress(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        return preferences.getString(VALUE_KEY_HTTP_SERVER_ADDRESS,"");
    }

    public static void setHttpServerPort(Context context, int port) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(VALUE_KEY_HTTP_SERVER_PORT, port);
        editor.commit();
    }

    /**
     * Defaults to 0 when the port was never stored.
     */
    public static int getHttpServerPort(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        return preferences.getInt(VALUE_KEY_HTTP_SERVER_PORT,0);
    }

    /**
     * Same pattern as the VOD server setting, under its own pair of keys.
     */
    public static void setWebServerAddress(Context context, String address) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(VALUE_KEY_WEB_SERVER_ADDRESS, address);
        editor.commit();
    }

    public static String getWebServerAddress(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        return preferences.getString(VALUE_KEY_WEB_SERVER_ADDRESS,"");
    }

    public static void setWebServerPort(Context context, int port) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(VALUE_KEY_WEB_SERVER_PORT, port);
        editor.commit();
    }

    /**
     * Defaults to 0 when the port was never stored.
     */
    public static int getWebServerPort(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        return preferences.getInt(VALUE_KEY_WEB_SERVER_PORT,0);
    }

    /**
     * The codes use one numbering across all three settings, so no value of one setting equals a
     * value of another.
     */
    public static final int FIT_TO_SCREEN = 100;
    public static final int FIT_TO_RATE = 101;
    /**
     * Replay codes, stored through setReplayOption and compared by FrameSelector.
     */
    public static final int REPEAT_ONE = 102;
    public static final int AUTO_REPLAY = 103;
    public static final int REPLAY_NONE = 104;
    /**
     * Sensitivity codes, stored through setSensitivitySetting.
     */
    public static final int SENSITIVITY_HIGH = 105;
    public static final int SENSITIVITY_MEDIUM = 106;
    public static final int SENSITIVITY_LOW = 107;
}
