/*
 * Stand-in for the Flurry agent's session listener (outside analytics service), see b_2.
 */
package b.e.a;

public interface c_2 {
    void onSessionStarted();
}
