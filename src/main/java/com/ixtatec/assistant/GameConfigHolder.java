/*
 * Process-wide static state: the loaded config data, its ready and loading flags, and a package
 * name string.
 */
package com.ixtatec.assistant;

import com.ixtatec.assistant.sdk.bean.ConfigBean;

public class GameConfigHolder {
    public static ConfigBean.ConfigData config = null;
    public static boolean ready = false;
    public static boolean loading = false;
    public static String packageName = "com.ChillyRoom.DungeonShooter";
}
