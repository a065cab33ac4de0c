/*
 * Plain bean of the settings a game passes to the SDK at init. Each field is read and written only
 * through its getter and setter, both flags default to false, and the zone defaults to an empty
 * string.
 */
package com.yy.gamesdk;

/**
 * 游戏在初始化SDK时传入的信息
 */
public class AppInfo {
    private String appId;
    private int screenOrientation;
    private boolean debug = false;
    private boolean needUpdate = false;
    /**
     * Starts empty; GameServerTest shows it set to "s2" for a mapped server and back to "" for an
     * unmapped one.
     */
    private String gameZone = "";

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public String getGameZone() {
        return gameZone;
    }

    public void setGameZone(String gameZone) {
        this.gameZone = gameZone;
    }
}
