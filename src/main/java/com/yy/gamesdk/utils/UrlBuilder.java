/*
 * Wraps Uri.Builder: appendQueryParameter encodes each value and keeps earlier parameters, so
 * adding the same key twice gives two entries, and Build returns the full string.
 */
package com.yy.gamesdk.utils;

import android.net.Uri;

/**
 * 拼接带参数的URL，参数值会被编码
 */
public class UrlBuilder {
    private final Uri.Builder mBuilder;

    public UrlBuilder(String baseUrl) {
        mBuilder = Uri.parse(baseUrl).buildUpon();
    }

    public void add(String key, String value) {
        mBuilder.appendQueryParameter(key, value);
    }

    public void add(String key, int value) {
        add(key, String.valueOf(value));
    }

    public String Build() {
        return mBuilder.build().toString();
    }
}
