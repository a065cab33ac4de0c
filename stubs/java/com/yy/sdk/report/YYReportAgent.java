/* Stand-in for the YY report agent SDK (a data-collection service, not served by any registry): it keeps
 * in memory and logs what it is handed (settings, sessions, events with their durations) and sends
 * nothing. */
package com.yy.sdk.report;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.yy.sdk.report.entity.ExtraInfo;
import com.yy.sdk.report.service.event.FlushCallback;
import com.yy.sdk.report.service.strategy.StrategyEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YYReportAgent {
    private static final String TAG = "YYReportAgent";

    /** What was set, by name: the last value of each. */
    public static final Map<String, Object> SETTINGS = Collections.synchronizedMap(new HashMap<String, Object>());
    /** Events reported, in order. */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, Long> sBegins = new HashMap<String, Long>();
    private static int sSessions = 0;

    private static void set(String name, Object value) {
        Log.i(TAG, name + "=" + value);
        SETTINGS.put(name, value);
    }

    public static void setDebugMode(boolean debug) { set("debugMode", debug); }

    public static void setReportInterval(int interval) { set("reportInterval", interval); }

    public static void setHeartBeatInterval(int interval) { set("heartBeatInterval", interval); }

    public static void setDefaultStrategy(StrategyEnum strategy) { set("strategy", strategy); }

    public static void setProduct(String product) { set("product", product); }

    public static void setChannel(String channel) { set("channel", channel); }

    public static void setSessionType(String type) { set("sessionType", type); }

    public static void setDataType(String type) { set("dataType", type); }

    public static void setExternalSource(String source) { set("externalSource", source); }

    public static void setExternalSourceDesc(String desc) { set("externalSourceDesc", desc); }

    public static void setGameCodeName(String name) { set("gameCodeName", name); }

    public static void setPassport(String passport) { set("passport", passport); }

    public static void setGameServiceZone(String zone) { set("zone", zone); }

    public static void onStartReport(Context context) { set("started", true); }

    public static synchronized void reportSession(Context context) { set("session", ++sSessions); }

    public static synchronized void resetSession(Context context) { set("session", ++sSessions); }

    public static void onEvent(Context context, String id, String desc, ExtraInfo[] extras) {
        Log.i(TAG, "event " + id + " (" + desc + ")");
        EVENTS.add(id);
    }

    public static synchronized void onEventBegin(Context context, String id) {
        sBegins.put(id, SystemClock.elapsedRealtime());
    }

    public static synchronized void onEventEnd(Context context, String id, String desc, ExtraInfo[] extras) {
        Long begin = sBegins.remove(id);
        Log.i(TAG, "event " + id + " took " + (begin == null ? "?" : SystemClock.elapsedRealtime() - begin) + " ms");
        EVENTS.add(id);
    }

    public static void onEndReport(Context context, FlushCallback callback) {
        set("flushed", EVENTS.size());
        callback.onFlushEnd();
    }
}
