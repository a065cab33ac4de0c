/*
 * Receives the single result of UpdateHelp.update, with a short description, or the download URL
 * in the case of DOWNLOAD.
 */
package com.yy.gamesdk.update;

public interface UpdateListener {
    void onUpdateComplete(UpdateErrorCode error, String errorDesc);
}
