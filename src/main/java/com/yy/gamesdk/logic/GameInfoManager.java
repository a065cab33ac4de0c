/*
 * Holds process-wide game state in a lazily created singleton: the AppInfo passed to init, an
 * optional JSON description of the game, and properties read once from a file on external storage.
 * init copies a Debug flag from those properties into the AppInfo, so it must run before isDebug,
 * notifyGameZone or the orientation accessors, which all dereference the AppInfo. notifyGameZone
 * asks a server to map a partner server id to a zone id without blocking, stores the result in the
 * AppInfo and then broadcasts a server-changed action that Report listens for.
 */
package com.yy.gamesdk.logic;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.yy.gamesdk.AppInfo;
import com.yy.gamesdk.net.Netroid;
import com.yy.gamesdk.utils.ShareFileTool;
import com.yy.gamesdk.utils.UrlBuilder;
import com.yy.gamesdk.utils.util;

import java.io.File;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class GameInfoManager {
	public static final String TAG = "GameInfoManager";

	private static final String SERVER_MAP_URL = "http://ws.sdk-login.example/out/getServerByPartnerServerId.do?gameId=%s&partnerServerId=%s";

	private static GameInfoManager sGameInfoManager = null;

	private AppInfo mGameInfo;

	private String mGameServer; // 游戏服
	private JSONObject mGameJsonInfo;

	private static String GAMENAME = "gameName";

	private GameInfoManager() {
		loadExternalConfig();
	}

	/**
	 * Synchronized so that two threads calling at once cannot each build an instance and load the
	 * config file twice.
	 */
	public synchronized static GameInfoManager getInstance() {

		if (sGameInfoManager == null) {
			sGameInfoManager = new GameInfoManager();
		}

		return sGameInfoManager;
	}

	public void init(AppInfo gameInfo) {
		mGameInfo = gameInfo;
		// mProperties stays null when storage is not mounted or the file is absent, and then the
		// debug flag in AppInfo is left as supplied.
		if (mProperties != null) {
			Object isDebug = mProperties.getProperty("Debug");
			// Only the exact strings "true" or "1" turn debugging on; the flag is never turned off
			// here.
			if (isDebug != null && (isDebug.equals("true") || isDebug.equals("1"))) {
				mGameInfo.setDebug(true);
			}
		}
	}

	public AppInfo getAppInfo() {
		return mGameInfo;
	}

	public boolean isDebug() {
		return mGameInfo.isDebug();
	}

	public String getGameName() {
		// Returns null when no JSON has been set or when the key is missing, since getString
		// throws JSONException for an absent key and the exception is only printed.
		String gameName = null;
		if (mGameJsonInfo != null) {
			try {
				gameName = mGameJsonInfo.getString(GAMENAME);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return gameName;
	}

	public JSONObject getGameJsonInfo() {
		return mGameJsonInfo;
	}

	public void setGameJsonInfo(JSONObject gameJsonInfo) {
		mGameJsonInfo = gameJsonInfo;
	}

	/**
	 * Its initialiser runs before the constructor body, so the value assigned by
	 * loadExternalConfig is not overwritten afterwards.
	 */
	private Properties mProperties = null;

	private void loadExternalConfig() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			String configPath = Environment.getExternalStorageDirectory() + "/" + "com.yy.yygamesdkExt" + "/config/properties.dat";
			File file = new File(configPath);
			if (file.exists()) {
				mProperties = util.loadConfig(configPath);
			}
		}
	}

	public void notifyGameZone(String server) {
		// 用发送过来的服id，去映射
		mGameServer = server;
		// The zone is cleared before the request so readers see an empty zone rather than the
		// previous one until the mapping arrives; if the request fails it stays empty.
		mGameInfo.setGameZone("");
		String mapUrl = String.format(SERVER_MAP_URL, mGameInfo.getAppId(), server);
		Log.i(TAG, "enterGameServer:" + server + ", now begin to map server info:" + mapUrl);

		Listener<JSONObject> listener = new Listener<JSONObject>() {

			@Override
			public void onSuccess(JSONObject response) {
				try {
					int status = response.getInt("status");

					JSONObject data = response.getJSONObject("data");

					// Both a 200 status and a data object are required; a missing "status", "data"
					// or "serverId" throws JSONException, which is logged instead.
					if (status == 200 && data != null) {
						String duowanServer = data.getString("serverId");

						mGameInfo.setGameZone(duowanServer);
						// The broadcast is sent only after the zone is stored, because Report's
						// receiver reads the zone back from AppInfo rather than from the intent.
						onServerChanged();
					} else {
						Log.e("GameInfoManager", "Get server map response ok, but parse error, status = " + status);
					}
				} catch (JSONException e) {
					Log.e("GameInfoManager", "Get server map response error, JSONException" + e.getMessage());
				}
			}

			@Override
			public void onError(NetroidError error) {
				Log.e("GameInfoManager", "Get server map response NetroidError:" + error.getMessage());
			}

		};
		JsonObjectRequest request = new JsonObjectRequest(mapUrl, null, listener);
		Netroid.addRequest(request);
	}

	public int getScreenOrientation() {
		return mGameInfo.getScreenOrientation();
	}

	public void setScreenOrientation(int screenOrientation) {
		mGameInfo.setScreenOrientation(screenOrientation);
	}

	private void onServerChanged() {
		Intent intent = new Intent();
		intent.setAction("com.duowan.mobile.gamesdk.action.server.changed");
		util.getGlobalApplicationContext().sendBroadcast(intent);
	}

	public String getGameDetailUrl() {

		String channel = ShareFileTool.getChannel(util.getGlobalApplicationContext());
		UrlBuilder urlBuilder = new UrlBuilder("http://games.portal.example/client/gameDetail.do");
		urlBuilder.add("game", getAppInfo().getAppId());
		// The channel parameter is added only when it is non-empty.
		if (channel != null && channel.length() > 0) {
			urlBuilder.add("channel", channel);
		}
		return urlBuilder.Build();
	}
}
