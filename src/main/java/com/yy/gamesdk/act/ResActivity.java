/*
 * Base for the SDK's screens: every subclass gets the game's chosen orientation in onCreate, and
 * looks up layouts, views and strings by resource name at run time.
 */
package com.yy.gamesdk.act;

import android.app.Activity;
import android.os.Bundle;

import com.yy.gamesdk.logic.GameInfoManager;

/**
 * SDK界面的基类：按名字查找资源，并使用游戏设置的屏幕方向
 */
public class ResActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(GameInfoManager.getInstance().getScreenOrientation());
    }

    protected int getLayoutID(String name) {
        // getIdentifier returns 0 when the app package has no resource of that name and type, so a
        // wrong name fails only where the id is used.
        return getResources().getIdentifier(name, "layout", getPackageName());
    }

    protected int getViewID(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    protected int getStringID(String name) {
        return getResources().getIdentifier(name, "string", getPackageName());
    }
}
