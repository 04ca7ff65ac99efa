/*
 * Stand-in for the in-app review service's task completion listener, see d_2.
 */
package o3;

public interface a_2 {
    void a(d_2 task);
}
