/*
 * Configures the reporting agent it extends from game info and launch context, then keeps the
 * session in step with logins and server changes through two broadcast receivers. init reads the
 * debug flag from GameInfoManager, so GameInfoManager.init must have run first. It builds a
 * run-source string from the running activities' intents and the stored channel, starts reporting,
 * and then registers the receivers. Each receiver reports a session on its first broadcast and
 * resets the session on every later one. uninit unregisters both receivers and clears their static
 * references.
 */
package com.yy.gamesdk.logic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.yy.gamesdk.utils.ShareFileTool;
import com.yy.gamesdk.utils.util;
import com.yy.sdk.report.YYReportAgent;
import com.yy.sdk.report.service.strategy.StrategyEnum;

public class Report extends YYReportAgent {
	private static final String TAG = "Report";

	public static final String SUCCESS = "/success";
	public static final String FAILD = "/faild";
	public static final String ERROR = "/error";
	public static final String UNKNOW = "/unknow";
	public static final String CANCEL = "/cancel";

	private static final int REPORT_INTERVAL = 5;
	private static final int HEART_BEAT_INTERVAL = 5;

	/**
	 * Static so uninit can unregister them later; null means not registered.
	 */
	private static BroadcastReceiver mLoginResponseNotify = null;
	private static BroadcastReceiver mServerChangedNotify = null;

	private static final String DEFAULT_STRINGRUN_SOURCE_FROM = "FROM_PH_DESKLINK";
	private static final String DEFAULT_RUN_SOURCE_FROM_DESC = "桌面";
	private static String gameChannel;

	public static void init(String appId) {

		setDebugMode(GameInfoManager.getInstance().isDebug());

		// Debug mode uses an interval of 1 instead of 5 for both reporting and heartbeat, so data
		// is sent more often while testing.
		if (GameInfoManager.getInstance().isDebug()) {
			setReportInterval(1);
			setHeartBeatInterval(1);
		} else {
			setReportInterval(REPORT_INTERVAL);
			setHeartBeatInterval(HEART_BEAT_INTERVAL);
		}

		setDefaultStrategy(StrategyEnum.STRATEGY_OF_IMMEDITALY);

		setProduct("phgame_no");
		setChannel("YY");
		setSessionType("game");
		setDataType("gas");
		String runSource = DEFAULT_STRINGRUN_SOURCE_FROM;
		String runSourceDesc = DEFAULT_RUN_SOURCE_FROM_DESC;

		// 如果是被游戏中心拉起
		Activity[] activities = util.GetAllRunningActivities();
		// The first running activity whose intent carries a non-empty run_source extra wins, and
		// its value replaces the default run source; otherwise the defaults stay.
		for (int i = 0; i < activities.length; i++) {
			Intent gameCenterIntent = activities[i].getIntent();
			String runSourceFromGameCenter = gameCenterIntent.getStringExtra("com.duowan.mobile.run_source");
			if (runSourceFromGameCenter != null && runSourceFromGameCenter.length() > 0) {
				runSource = runSourceFromGameCenter;
				runSourceDesc = "手游大厅";
				break;
			}
		}

		gameChannel = ShareFileTool.getChannel(util.getGlobalApplicationContext());

		// Example: channel "abc" with no run_source extra gives runSource "abc/FROM_PH_DESKLINK";
		// the description is prefixed in the same way with the channel description.
		if (gameChannel != null && gameChannel.length() > 0) {
			runSource = gameChannel + "/" + runSource;
			String channelDesc = ShareFileTool.getChannelDesc(util.getGlobalApplicationContext());
			runSourceDesc = channelDesc + "/" + runSourceDesc;
		}

		Log.i(TAG, "rso=" + runSource + ",rsodes=" + runSourceDesc);

		setExternalSource(runSource);
		setExternalSourceDesc(runSourceDesc);

		setGameCodeName(appId);
		// Reporting is started before the receivers are registered, so any session reported or
		// reset from a broadcast comes after the start.
		onStartReport(util.getGlobalApplicationContext());

		captureLoginReponse();
		captureServerChangedNotify();
	}

	private static void captureLoginReponse() {
		IntentFilter intentFilter = new IntentFilter("com.duowan.mobile.gamesdk.action.login.response");

		mLoginResponseNotify = new BroadcastReceiver() {

			// Starts false so the first login response reports a new session and every later one
			// resets it; the server receiver keeps its own separate flag, so its first broadcast
			// also reports.
			private boolean mNeedReset = false;

			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.duowan.mobile.gamesdk.action.login.response".equals(intent.getAction())) {
					Bundle info = intent.getBundleExtra("LoginResponse");
					if (info != null) {
						String uname = info.getString("uname");

						// The passport is set before the report or reset so the session carries
						// the user name just received.
						setPassport(uname);
						if (mNeedReset) {
							resetSession(context);
						} else {
							mNeedReset = true;
							reportSession(context);
						}
					}
				}
			}

		};
		util.registerPrivateReceiver(mLoginResponseNotify, intentFilter);
	}

	private static void captureServerChangedNotify() {
		IntentFilter intentFilter = new IntentFilter("com.duowan.mobile.gamesdk.action.server.changed");

		mServerChangedNotify = new BroadcastReceiver() {

			private boolean mNeedReset = false;

			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.duowan.mobile.gamesdk.action.server.changed".equals(intent.getAction())) {
					// The intent from GameInfoManager carries no extras, so the new zone is read
					// back from the shared AppInfo.
					String server = GameInfoManager.getInstance().getAppInfo().getGameZone();
					Log.i(TAG, "Server has changed to" + server);
					setGameServiceZone(server);

					if (mNeedReset) {
						resetSession(context);
					} else {
						mNeedReset = true;
						reportSession(context);
					}
				}
			}

		};
		util.getGlobalApplicationContext().registerReceiver(mServerChangedNotify, intentFilter);
	}

	private static void unCaptureLoginReponse() {
		if (mLoginResponseNotify != null) {
			util.getGlobalApplicationContext().unregisterReceiver(mLoginResponseNotify);
			mLoginResponseNotify = null;
		}
	}

	private static void unCaptureServerChangedNotify() {
		if (mServerChangedNotify != null) {
			util.getGlobalApplicationContext().unregisterReceiver(mServerChangedNotify);
			mServerChangedNotify = null;
		}
	}

	/**
	 * A second call does nothing, because each helper checks for null and clears its reference
	 * after unregistering.
	 */
	public static void uninit() {
		unCaptureServerChangedNotify();
		unCaptureLoginReponse();
	}
}
