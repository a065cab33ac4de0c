/*
 * Compares the installed versionCode with the one in the game info held by GameInfoManager. When a
 * newer build with a download URL exists, it shows a dialog that cannot be cancelled. The listener
 * is called exactly once with the result: either at once, or when a dialog button is pressed.
 */
package com.yy.gamesdk.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.yy.gamesdk.logic.GameInfoManager;

import org.json.JSONObject;

/**
 * 比较已安装的versionCode与游戏详情中的最新versionCode，有新版本时询问用户是否下载
 */
public class UpdateHelp {
    private static final String TAG = "UpdateHelp";
    private static final String VERSION_CODE = "versionCode";
    private static final String DOWNLOAD_URL = "downloadUrl";

    private final Activity mActivity;
    private final String mAppId;
    private final UpdateListener mListener;

    public UpdateHelp(Activity activity, String appId, UpdateListener listener) {
        mActivity = activity;
        mAppId = appId;
        mListener = listener;
    }

    public void update() {
        JSONObject gameInfo = GameInfoManager.getInstance().getGameJsonInfo();
        int installed;
        try {
            installed = mActivity.getPackageManager()
                    .getPackageInfo(mActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The package name comes from the activity itself, so this path reports ERROR and
            // stops without showing any dialog.
            mListener.onUpdateComplete(UpdateErrorCode.ERROR, e.toString());
            return;
        }
        // Missing game info or a missing field gives 0, so no update is offered. For example,
        // installed 5 and newest 6 with a URL shows the dialog, while newest 5 or an empty URL
        // reports NO_UPDATE.
        int newest = gameInfo == null ? 0 : gameInfo.optInt(VERSION_CODE);
        final String url = gameInfo == null ? "" : gameInfo.optString(DOWNLOAD_URL);
        Log.i(TAG, "game " + mAppId + ": installed " + installed + ", newest " + newest);
        if (newest <= installed || url.length() == 0) {
            mListener.onUpdateComplete(UpdateErrorCode.NO_UPDATE, "installed version is the newest");
            return;
        }

        // setCancelable(false) keeps the dialog up until a button is chosen, so the listener is
        // reached through one of the two buttons.
        new AlertDialog.Builder(mActivity)
                .setTitle("发现新版本")
                .setMessage("是否下载新版本？")
                .setCancelable(false)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the URL with whichever app handles ACTION_VIEW, then reports
                        // DOWNLOAD with the URL as its description.
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        mListener.onUpdateComplete(UpdateErrorCode.DOWNLOAD, url);
                    }
                })
                .setNegativeButton("跳过", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Skipping only reports SKIPPED; nothing is stored, so the next update
                        // call asks again.
                        mListener.onUpdateComplete(UpdateErrorCode.SKIPPED, "skipped by user");
                    }
                })
                .show();
    }
}
