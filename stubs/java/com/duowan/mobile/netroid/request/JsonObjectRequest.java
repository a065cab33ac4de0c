/* Stand-in for the Netroid HTTP library (not served by any registry): a GET (no body) or a POST of a
 * JSON body, whose answer is parsed as a JSON object. */
package com.duowan.mobile.netroid.request;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class JsonObjectRequest {
    private final String mUrl;
    private final JSONObject mBody;
    private final Listener<JSONObject> mListener;

    public JsonObjectRequest(String url, JSONObject body, Listener<JSONObject> listener) {
        mUrl = url;
        mBody = body;
        mListener = listener;
    }

    /** Sends the request; returns what delivers its result. */
    public Runnable perform() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (mBody != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(mBody.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return error("HTTP " + code + " for " + mUrl);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                in.transferTo(bytes);
            }
            final JSONObject response = new JSONObject(bytes.toString("UTF-8"));
            return new Runnable() {
                @Override
                public void run() {
                    mListener.onSuccess(response);
                }
            };
        } catch (Exception e) {
            return error(e.toString());
        }
    }

    private Runnable error(final String message) {
        return new Runnable() {
            @Override
            public void run() {
                mListener.onError(new NetroidError(message));
            }
        };
    }
}
