/*
 * Sends the config server's two requests over HttpURLConnection and returns the reply body as
 * text. Both public calls URL-encode their values and go through request. request builds the URL
 * from the qn.sdk.server property and picks GET or POST by whether a form is given. It treats any
 * status other than 200 as an IOException and disconnects in every case. Calls block for up to the
 * timeouts, so they belong off the main thread.
 */
package qn.sdk.core.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 与配置服务器的通信。服务器地址由系统属性 qn.sdk.server 给出(例如 http://127.0.0.1:8080)，
 * 未设置时所有请求都失败。
 * <ul>
 * <li>GET  /config?appId=...：返回打包(YLPacker)的配置，内容为初始化文件的JSON加上code字段，
 * code为"20000"成功，"50000"appId无效，"20001"请求过于频繁</li>
 * <li>POST /device/register，表单appId、mac、modelId：返回JSON {"code": "20000"} 表示注册成功</li>
 * </ul>
 */
public class HttpClient {
    public static final String SERVER_PROPERTY = "qn.sdk.server";
    /**
     * Ten seconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 10000;

    public static String requestFileData(String appId) throws IOException {
        return request("/config?appId=" + encode(appId), null);
    }

    /**
     * @return 服务器是否注册成功
     */
    public static boolean registerDevice(String appId, String mac, String modelId) throws IOException, JSONException {
        String form = "appId=" + encode(appId) + "&mac=" + encode(mac) + "&modelId=" + encode(modelId);
        // A body that is not JSON throws JSONException; a body with any other code, or with none,
        // gives false.
        return "20000".equals(new JSONObject(request("/device/register", form)).optString("code"));
    }

    private static String request(String path, String form) throws IOException {
        // Read on every request, so a change to the property takes effect on the next call.
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            throw new IOException("未设置服务器地址");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // A null form leaves the default GET method; any form, even an empty one, makes the
            // request a POST with a form-encoded body.
            if (form != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // The status is checked before reading, so an error body is never returned as a
            // result.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("服务器返回" + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                // Reads in 4 KB chunks until end of stream, then decodes the whole body at once,
                // so a multi-byte character split across chunks still decodes.
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                return body.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String value) throws IOException {
        // null is sent as an empty value, so a null mac becomes mac= in the form.
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
