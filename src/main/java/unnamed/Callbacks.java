/*
 * Three no-argument lifecycle hooks: start, stop and destroy.
 */
package unnamed;

public interface Callbacks {
    void onStart();
    void onStop();
    void onDestroy();
}
