/*
 * Stand-in for the outside HTTP library that the app uses under the names b.a.d.*: a small working
 * replacement over HttpURLConnection (see RequestQueue).
 */
package b.a.d;

import java.util.Collections;
import java.util.Map;

/**
 * One HTTP request and what to do with its answer.
 */
public abstract class Request<T> {

    public interface SuccessListener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(RequestError error);
    }

    private final int mMethod;
    private final String mUrl;
    private final ErrorListener mErrorListener;

    /**
     * method 0 is GET, 1 is POST.
     */
    public Request(int method, String url, ErrorListener errorListener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = errorListener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    /**
     * The bytes to send, or null for none.
     */
    public byte[] getBody() {
        return null;
    }

    /**
     * Turns a 2xx answer into the result; called off the main thread.
     */
    protected abstract T parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    protected void deliverError(RequestError error) {
        mErrorListener.onErrorResponse(error);
    }
}
