/*
 * Stand-in for the in-app review service's task: a finished task whose g() tells whether it
 * succeeded and whose e() gives its result.
 */
package o3;

public class d_2 {

    private final boolean mSuccessful;
    private final Object mResult;

    public d_2(boolean successful, Object result) {
        mSuccessful = successful;
        mResult = result;
    }

    /**
     * The task is already finished, so the listener is told at once.
     */
    public void a(a_2 listener) {
        listener.a(this);
    }

    public boolean g() {
        return mSuccessful;
    }

    public Object e() {
        return mResult;
    }
}
