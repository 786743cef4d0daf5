/*
 * Relays the hosting fragment's start, resume, pause, stop and destroy events to every registered
 * CustomLifecycleCallbacks, in registration order. Each event reaches the listeners right after
 * the framework's own handler has run; this class never removes a listener.
 */
package qualetec.universalmediaplayer.core;

import android.app.Fragment;

import java.util.LinkedList;
import java.util.List;

/**
 * Fragment for listening to lifecycle events so they can be propagated.
 */
@SuppressWarnings("WeakerAccess")
public class LifecycleFragment extends Fragment {

    /**
     * Insertion order is the dispatch order, and duplicates are kept, so a listener added twice is
     * notified twice.
     */
    private List<CustomLifecycleCallbacks> mCallbacks = new LinkedList<>();

    /**
     * No replay: a listener added after onResume first hears onPause.
     */
    public void AddLifecycleListener(CustomLifecycleCallbacks callback) {
        mCallbacks.add(callback);
    }

    @Override
    public void onStart() {
        // The superclass call comes first, so listeners observe an already-started fragment.
        super.onStart();
        if (mCallbacks != null && !mCallbacks.isEmpty()) {
            for(CustomLifecycleCallbacks callback : mCallbacks) {
                callback.onStarted();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCallbacks != null && !mCallbacks.isEmpty()) {
            for(CustomLifecycleCallbacks callback : mCallbacks) {
                callback.onResumed();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCallbacks != null && !mCallbacks.isEmpty()) {
            for(CustomLifecycleCallbacks callback : mCallbacks) {
                callback.onPaused();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mCallbacks != null && !mCallbacks.isEmpty()) {
            for(CustomLifecycleCallbacks callback : mCallbacks) {
                callback.onStopped();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Destroy is the last event relayed.
        super.onDestroy();
        if (mCallbacks != null && !mCallbacks.isEmpty()) {
            for(CustomLifecycleCallbacks callback : mCallbacks) {
                callback.onDestroyed();
            }
        }
    }
}
