/*
 * Runs one HTTP POST per construction on a new background thread and returns the outcome through a
 * Handler on the main looper. post builds a URL-encoded body from every param except "url", writes
 * it and reads the whole reply. For codes of 400 and up it reads the error stream instead. Any
 * exception along the way, not only a timeout, becomes a null body, which leads to onTimeOut. An
 * HTTP error reply that has a body still goes to onTaskCompleted.
 */
package co.ixvefen;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends one form-encoded POST to params.get("url") as soon as it is made. Every other param is a
 * form field. The reply reaches the listener on the main thread, after the simple progress dialog
 * is removed; onTimeOut is called instead when the server can't be reached.
 */
public class HttpRequesterNew {
    /**
     * Applies separately to connecting and to each read: 15 seconds each.
     */
    private static final int TIMEOUT_MS = 15000;

    public HttpRequesterNew(Activity activity, final HashMap<String, String> params, final int task_id, final AsyncTaskCompleteListener listener) {
        // Made on the calling thread but bound to the main looper, so callbacks run where views
        // can be touched.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    // Every failure, from a malformed URL to a read timeout, is swallowed here and
                    // leaves body null.
                    body = post(params);
                } catch (Exception ignored) {
                }
                final String response = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is removed before the callback, so a dialog the listener
                        // shows itself is not removed afterward.
                        GueUtils.removeSimpleProgressDialog();
                        if (response == null) {
                            listener.onTimeOut();
                        } else {
                            listener.onTaskCompleted(response, task_id);
                        }
                    }
                });
            }
        }).start();
    }

    private static String post(HashMap<String, String> params) throws Exception {
        Uri.Builder form = new Uri.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The "url" entry is the target, not a form field.
            if (!entry.getKey().equals("url")) {
                form.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        String query = form.build().getEncodedQuery();
        // getEncodedQuery can give null when there are no fields; an empty body is sent then.
        byte[] data = (query == null ? "" : query).getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(params.get("url")).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            // A server error page thus reaches the listener as a normal reply. A null error stream
            // makes the loop read nothing and give "".
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            // Decoded as UTF-8, whatever charset the server declares.
            return body.toString("UTF-8");
        } finally {
            // Runs on both success and failure.
            connection.disconnect();
        }
    }
}
