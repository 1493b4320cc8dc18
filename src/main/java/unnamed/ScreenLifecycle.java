/*
 * Lifecycle hooks a screen receives when it is paused, resumed or destroyed.
 */
package unnamed;

public interface ScreenLifecycle
{
    void pause();

    void resume();

    void onDestroy();
}
