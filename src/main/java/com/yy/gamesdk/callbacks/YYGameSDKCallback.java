/*
 * Generic result callback that takes an error code and a payload of type T.
 */
package com.yy.gamesdk.callbacks;

public interface YYGameSDKCallback<T> {
    void callback(int error, T data);
}
