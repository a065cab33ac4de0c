/*
 * Reads channel strings from the app's manifest meta-data. Each getter returns null when the
 * meta-data or the key is absent, and a value that is not a string also gives null.
 */
package com.yy.gamesdk.utils;

import android.content.Context;
import android.os.Bundle;

/**
 * 渠道信息，来自应用的meta-data：channel、channelDesc
 */
public class ShareFileTool {

    public static String getChannel(Context context) {
        return getMetaString("channel");
    }

    public static String getChannelDesc(Context context) {
        return getMetaString("channelDesc");
    }

    private static String getMetaString(String key) {
        Bundle metaData = util.getMetaDataValue();
        return metaData == null ? null : metaData.getString(key);
    }
}
