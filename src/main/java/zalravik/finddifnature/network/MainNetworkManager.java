/*
 * Sends form parameters to the game server's API and returns the reply as parsed JSON. loadConfig
 * runs on App's executor: post URL-encodes the parameters into a form body, POSTs it with 5-second
 * connect and read timeouts and reads the reply as UTF-8 text, which Gson parses. Any exception on
 * that path ends in onFailure; otherwise onResult is called with isSuccess true, on the worker
 * thread either way.
 */
package zalravik.finddifnature.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import zalravik.finddifnature.App;

/**
 * Client of the game server: posts form parameters to its API and hands back the JSON reply.
 */
public class MainNetworkManager {

    private static final String API_URL = "http://games.example/games/finddifnature/api";
    private static final int TIMEOUT = 5000;

    private static MainNetworkManager instance;

    /**
     * Synchronized so concurrent first calls still share one instance.
     */
    public static synchronized MainNetworkManager getInstance() {
        if (instance == null) instance = new MainNetworkManager();
        return instance;
    }

    public void loadConfig(final ResponseCallback callback, final List<NameValuePair> params) {
        App.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                JsonElement result;
                try {
                    result = JsonParser.parseString(post(params));
                } catch (Exception e) {
                    // IO error, bad status or a reply that is not JSON
                    callback.onFailure();
                    return;
                }
                // Outside the try, so an exception thrown by onResult is not reported as a
                // failure.
                callback.onResult(result, true);
            }
        });
    }

    private String post(List<NameValuePair> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (NameValuePair p : params) {
            // A separator goes before every pair but the first: [(a, "1"), (b, null)] becomes
            // a=1&b=.
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(API_URL).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status but 200, other 2xx codes included, counts as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new Exception("HTTP " + conn.getResponseCode());
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) reply.write(buf, 0, n);
            in.close();
            return reply.toString("UTF-8");
        } finally {
            // Runs on success and on every exception, releasing the connection.
            conn.disconnect();
        }
    }
}
