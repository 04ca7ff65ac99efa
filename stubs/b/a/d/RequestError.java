/*
 * Stand-in for the outside HTTP library's error (b.a.d.*), see RequestQueue.
 */
package b.a.d;

/**
 * A request that failed: networkResponse holds a non-2xx answer, or is null when none came.
 */
public class RequestError extends Exception {

    public final NetworkResponse networkResponse;

    public RequestError(NetworkResponse response) {
        super("HTTP " + response.statusCode);
        networkResponse = response;
    }

    public RequestError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
