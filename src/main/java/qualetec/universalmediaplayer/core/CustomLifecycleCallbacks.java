package qualetec.universalmediaplayer.core;

/**
 * Lifecycle events that LifecycleFragment passes on.
 */
public interface CustomLifecycleCallbacks {
    void onStarted();

    void onResumed();

    void onPaused();

    void onStopped();

    void onDestroyed();
}
