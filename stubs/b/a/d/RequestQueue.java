/*
 * Stand-in for the outside HTTP library's queue (b.a.d.*): a small working replacement that sends
 * each request with java.net.HttpURLConnection on a background thread and delivers the outcome on
 * the main thread.
 */
package b.a.d;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private final ExecutorService mExecutor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "RequestQueue");
        t.setDaemon(true);
        return t;
    });
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * A 2xx answer goes to the request's success listener; any other status, or no answer, to its
     * error listener.
     */
    public <T> void add(final Request<T> request) {
        mExecutor.execute(() -> {
            final NetworkResponse response;
            try {
                response = send(request);
            } catch (IOException e) {
                mMainHandler.post(() -> request.deliverError(new RequestError(e)));
                return;
            }
            if (response.statusCode >= 200 && response.statusCode < 300) {
                final T result = request.parseNetworkResponse(response);
                mMainHandler.post(() -> request.deliverResponse(result));
            } else {
                mMainHandler.post(() -> request.deliverError(new RequestError(response)));
            }
        });
    }

    private static NetworkResponse send(Request<?> request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            conn.setRequestMethod(request.getMethod() == 1 ? "POST" : "GET");
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = request.getBody();
            if (body != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            byte[] data = new byte[0];
            if (in != null) {
                try (InputStream stream = in) {
                    data = stream.readAllBytes();
                }
            }
            Map<String, String> headers = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
                if (field.getKey() != null) {
                    headers.put(field.getKey(), String.join(", ", field.getValue()));
                }
            }
            return new NetworkResponse(status, data, headers);
        } finally {
            conn.disconnect();
        }
    }
}
