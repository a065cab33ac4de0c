/*
 * Unchecked error raised when a null callback is given; InitTest expects init to throw it.
 */
package com.yy.gamesdk.callbacks;

public class YYGameSDKCallbackNullException extends RuntimeException {
    public YYGameSDKCallbackNullException() {
        super("callback is null");
    }
}
