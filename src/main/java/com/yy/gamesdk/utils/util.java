/*
 * Static helpers built on the current Application, which is found through reflection on
 * ActivityThread, so callers need no Context. They cover shared preferences, manifest meta-data,
 * toasts, progress dialogs, app-private receiver registration, listing running activities, and
 * loading a properties file.
 */
package com.yy.gamesdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

public class util {
    private static final String TAG = "util";
    /**
     * Every SDK preference, including LoginHelper's list of logged-in users, lives in this one
     * private file.
     */
    private static final String PREFS_NAME = "yygamesdk";

    /**
     * 当前进程的Application
     */
    public static Context getGlobalApplicationContext() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            // Any reflection failure surfaces as IllegalStateException instead of returning null.
            throw new IllegalStateException("no application", e);
        }
    }

    /**
     * 注册只收本应用广播的receiver（API 33以下靠本应用的signature权限）
     */
    public static void registerPrivateReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Context context = getGlobalApplicationContext();
        // RECEIVER_NOT_EXPORTED exists only from API 33 (TIRAMISU), hence the two branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter,
                    context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * 当前进程中所有的Activity
     */
    public static Activity[] GetAllRunningActivities() {
        ArrayList<Activity> list = new ArrayList<Activity>();
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            // mActivities maps tokens to records, and each record's activity field is read by
            // reflection in the same way.
            for (Object record : ((Map<?, ?>) activitiesField.get(thread)).values()) {
                Field activityField = record.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);
                list.add((Activity) activityField.get(record));
            }
        } catch (Exception e) {
            // Any failure is logged, and the activities collected so far are returned, possibly
            // none.
            Log.e(TAG, "GetAllRunningActivities: " + e);
        }
        return list.toArray(new Activity[0]);
    }

    public static SharedPreferences getSharedPreferences() {
        return getGlobalApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 应用在AndroidManifest中的meta-data
     */
    public static Bundle getMetaDataValue() {
        Context context = getGlobalApplicationContext();
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns null for a missing or unreadable file, after logging the error, and an empty
     * Properties for an empty file; try-with-resources closes the stream in both cases.
     */
    public static Properties loadConfig(String path) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            properties.load(in);
        } catch (IOException e) {
            Log.e(TAG, "loadConfig " + path + ": " + e);
            return null;
        }
        return properties;
    }

    public static void toast_short(String text) {
        // Uses the application context, so no Activity is needed; Toast.makeText still needs a
        // thread with a Looper, normally the main thread.
        Toast.makeText(getGlobalApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static AlertDialog showProgressDlg(Context context, String message, boolean cancelable) {
        // An indeterminate progress dialog without a title; ProgressDialog.show returns it already
        // showing, and the caller dismisses it.
        return ProgressDialog.show(context, null, message, true, cancelable);
    }
}
