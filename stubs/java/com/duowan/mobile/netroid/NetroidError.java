/* Stand-in for the Netroid HTTP library (not served by any registry): a failed request. */
package com.duowan.mobile.netroid;

public class NetroidError extends Exception {
    public NetroidError(String message) {
        super(message);
    }
}
