/*
 * Connects a Unity native plugin to a MediaPlayerBase and renders its video into a texture that
 * the native side allocates. Native code calls the export methods directly, or through
 * nativeCallHandler with an event index. The first exportPlay attaches a lifecycle fragment, wraps
 * the native texture in a SurfaceTexture and hands its Surface to the player. Each frame callback
 * finishes player setup and counts frames, while exportUpdateSurfaceTexture latches the newest
 * frame and passes its transform matrix to native code. Player events are queued and drained one
 * per exportGetState call, and the value getters read the last event dequeued.
 */
package qualetec.universalmediaplayer.core;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.util.LinkedList;
import java.util.Queue;

@SuppressWarnings("unused")
public class UniversalMediaPlayer implements CustomLifecycleCallbacks, SurfaceTexture.OnFrameAvailableListener, MediaPlayerBase.OnEventListener {
    static {
        // The library must be loaded before nativeInit and the other native methods can be bound,
        // so it is loaded when the class is first used.
        System.loadLibrary("UniversalMediaPlayer");
    }

    private LifecycleFragment mLifecycleFragment;
    private MediaPlayerBase mMediaPlayer;
    /**
     * A 4x4 matrix as 16 floats, allocated once and refilled on every texture update.
     */
    private float[] mSurfaceTransformMatrix;

    private Activity mActivity;
    private SurfaceTexture mSurfaceTexture;
    private int mSurfaceTexturePointer;
    private Surface mSurface;
    private Uri mVideoPath;
    private MediaPlayerBase.PlayerState mPlayerState;
    /**
     * Filled by player callbacks and drained by exportGetState; access is locked on this queue
     * rather than on this object.
     */
    private Queue<MediaPlayerBase.PlayerState> mPlayerStates;
    /**
     * Reset to 0 by exportStop and incremented only for frames that arrive once the player is
     * ready.
     */
    private int mFramesCounter;
    private int mNativeIndex;
    private boolean mPlayInBackground;
    /**
     * Set only in onPaused and only without background play, so onResumed restarts playback just
     * when it was playing at pause time.
     */
    private boolean mPlayingStateCache;

    private final String PLAY_IN_BACKGROUND_KEY = ":play-in-background";
    private boolean mIsStopped = true;

    public UniversalMediaPlayer(int nativeIndex, MediaPlayerBase player, String options) {
        nativeInit();
        mNativeIndex = nativeIndex;
        mActivity = UnityPlayer.currentActivity;
        mSurfaceTransformMatrix = new float[16];
        mPlayerStates = new LinkedList<>();
        mMediaPlayer = player;
        // Options are separated by newlines, so "a\n:play-in-background" gives two entries, the
        // second of which sets the flag. A null or empty string gives an empty array, and the
        // player still receives setOptions.
        String[] optionsArray = (options != null && !options.isEmpty()) ? options.split("\n") : new String[0];

        // parse options
        for (String option : optionsArray) {
            // The match is exact, with no trimming, so a line with a trailing "\r" or a leading
            // space does not enable background play.
            if (option.equals(PLAY_IN_BACKGROUND_KEY)) {
                mPlayInBackground = true;
                break;
            }
        }

        // initialize local video player
        mMediaPlayer.setOptions(optionsArray);
        // Registering here routes every player state change into onEventListener and the event
        // queue.
        mMediaPlayer.setOnEventListener(this);
    }

    @Override
    public void onStarted() { }

    @Override
    public void onStopped() { }

    @Override
    public void onResumed() {
        // With background play on, the cache is never set to true, so resuming does nothing and
        // playback simply continues.
        if (mMediaPlayer != null && mPlayingStateCache) {
            mMediaPlayer.play();
        }
    }

    @Override
    public void onPaused() {
        if (mMediaPlayer != null && !mPlayInBackground) {
            mPlayingStateCache = mMediaPlayer.isPlaying();
            mMediaPlayer.pause();
        }
    }

    @Override
    public void onDestroyed() {
        // Skipping an already released player keeps exportRelease from running twice.
        if (mMediaPlayer != null && !mMediaPlayer.isReleased()) {
            exportRelease();
        }
    }

    private native int genSurfaceTexturePointer(int nativeIndex);
    private native void clearMediaPlayerTexture(int nativeIndex);
    private native void setSurfaceTextureMatrix(int nativeIndex, float[] matrix);
    private native void nativeInit();

    private SurfaceTexture getSurfaceTexture(int surfaceTexturePointer) {
        // The SurfaceTexture wraps the texture name that genSurfaceTexturePointer returned, so
        // decoded frames land in the native side's texture.
        SurfaceTexture surfaceTexture = new SurfaceTexture(surfaceTexturePointer);
        surfaceTexture.setOnFrameAvailableListener(this);
        return surfaceTexture;
    }

    @SuppressWarnings("unused")
    private enum NativeCallEvents {
        Play,
        Update
    }

    @SuppressWarnings("unused")
    public void nativeCallHandler(int callType) {
        // Uses the same monitor as exportStop and exportRelease, so a stop cannot release the
        // texture while a native-triggered update or play is running.
        synchronized (this) {
            // The call type is the enum ordinal, so 0 plays and 1 updates. Any other value throws
            // ArrayIndexOutOfBoundsException.
            NativeCallEvents callEvent = 	NativeCallEvents.values()[callType];
            switch (callEvent) {
                case Play:
                    exportPlay();
                    break;
                case Update:
                    exportUpdateSurfaceTexture();
                    break;
            }
        }
    }

    @SuppressWarnings("unused")
    public void exportUpdateSurfaceTexture() {
        synchronized (this) {
            // After a stop the texture is null, so the update must return here.
            if (mIsStopped) {
                return;
            }

            // Update the surface texture
            mSurfaceTexture.updateTexImage();
            mSurfaceTexture.getTransformMatrix(mSurfaceTransformMatrix);
            setSurfaceTextureMatrix(mNativeIndex, mSurfaceTransformMatrix);
        }
    }

    @SuppressWarnings("unused")
    public void exportSetDataSource(String videoPath) {
        // The path is only stored. It reaches the player on the next exportPlay that creates a
        // texture, so while a texture exists a new path takes effect only after exportStop.
        mVideoPath = Uri.parse(videoPath);
    }

    @SuppressWarnings("unused")
    public boolean exportPlay() {
        // attach a lifecycle fragment once to follow the activity's lifecycle
        if (mLifecycleFragment == null) {
            // The fragment is added once into the activity's content container so that pause,
            // resume and destroy are forwarded to this object.
            ViewGroup rootView = (ViewGroup) mActivity.findViewById(android.R.id.content);
            mLifecycleFragment = new LifecycleFragment();

            FragmentTransaction fragmentTransaction = mActivity.getFragmentManager().beginTransaction();
            fragmentTransaction.add(rootView.getId(), mLifecycleFragment);
            fragmentTransaction.commit();
            mLifecycleFragment.AddLifecycleListener(this);
        }

        // Without a usable path it returns false before any texture is made, but the lifecycle
        // fragment stays attached.
        if (mVideoPath == null || mVideoPath.equals(Uri.EMPTY)) {
            return false;
        }

        // A texture exists only after a successful play and until the next stop, so a play after a
        // pause skips straight to play().
        if (mSurfaceTexture == null) {
            mSurfaceTexturePointer = genSurfaceTexturePointer(mNativeIndex);
            mSurfaceTexture = getSurfaceTexture(mSurfaceTexturePointer);
            mSurface = new Surface(mSurfaceTexture);
            mMediaPlayer.setVideoSurface(mSurface);
            mMediaPlayer.setDataSource(mVideoPath);
        }

        // Cleared before play() so that frame callbacks arriving right away are not ignored.
        mIsStopped = false;
        mMediaPlayer.play();
        return true;
    }

    @SuppressWarnings("unused")
    public void exportPause() {
        mMediaPlayer.pause();
    }

    @SuppressWarnings("unused")
    public synchronized void exportStop() {
        // Set before the player stops so that frame callbacks and updates return early. It also
        // lets onEventListener queue the Stopped event that the stop may trigger.
        mIsStopped = true;
        mMediaPlayer.stop();
        mFramesCounter = 0;

        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    @SuppressWarnings("unused")
    public synchronized void exportRelease() {
        // Stopping first releases the surface and texture and reports Stopped before the player
        // itself is released.
        exportStop();
        mMediaPlayer.release();
        if (mLifecycleFragment != null) {
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state, as happens during onDestroyed.
            mActivity.getFragmentManager().beginTransaction().remove(mLifecycleFragment).commitAllowingStateLoss();
            mLifecycleFragment = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    @SuppressWarnings("unused")
    public boolean exportIsPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    @SuppressWarnings("unused")
    public boolean exportIsReady() {
        return mMediaPlayer != null && mMediaPlayer.isReady();
    }

    @SuppressWarnings("unused")
    public boolean exportIsSeekable() {
        return mMediaPlayer != null && mMediaPlayer.isSeekable();
    }

    @SuppressWarnings("unused")
    public boolean exportIsReleased() {
        // A missing player counts as released here, unlike the other queries, which report false
        // or zero.
        return mMediaPlayer == null || mMediaPlayer.isReleased();
    }
    
    @SuppressWarnings("unused")
    public long exportDuration() {
        return mMediaPlayer != null ? mMediaPlayer.duration() : 0L;
    }

    @SuppressWarnings("unused")
    public long exportGetTime() {
        return mMediaPlayer != null ? mMediaPlayer.getTime() : 0L;
    }

    @SuppressWarnings("unused")
    public void exportSetTime(long newTime) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setTime(newTime);
        }
    }

    @SuppressWarnings("unused")
    public float exportGetPosition() {
        return mMediaPlayer != null ? mMediaPlayer.getPosition() : 0f;
    }

    @SuppressWarnings("unused")
    public void exportSetPosition(float newPosition) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setPosition(newPosition);
        }
    }

    @SuppressWarnings("unused")
    public float exportGetPlaybackRate() {
        return mMediaPlayer != null ? mMediaPlayer.getPlaybackRate() : 0f;
    }

    @SuppressWarnings("unused")
    public void exportSetPlaybackRate(float newPlaybackRate) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setPlaybackRate(newPlaybackRate);
        }
    }

    @SuppressWarnings("unused")
    public int exportGetVolume() {
        return mMediaPlayer != null ? mMediaPlayer.getVolume() : 0;
    }

    @SuppressWarnings("unused")
    public void exportSetVolume(int newVolume) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(newVolume);
        }
    }

    @SuppressWarnings("unused")
    public int exportVideoWidth() {
        return mMediaPlayer != null ? mMediaPlayer.getVideoWidth() : 0;
    }

    @SuppressWarnings("unused")
    public int exportVideoHeight() {
        return mMediaPlayer != null ? mMediaPlayer.getVideoHeight() : 0;
    }

    @SuppressWarnings("unused")
    public int exportVideoFramesCounter() {
        if (mMediaPlayer != null) {
            // Each poll also calls the player's onUpdate, so native polling drives that work. The
            // returned count covers frames since the last stop.
            mMediaPlayer.onUpdate();
        }
        return mFramesCounter;
    }

    @SuppressWarnings("unused")
    public int exportGetState() {
        // Each call removes one event, returns its ordinal and keeps the event for the value
        // getters. When the queue is empty it returns Empty's ordinal but keeps the previous
        // event, so the getters still report its values.
        synchronized (mPlayerStates) {
            if (mPlayerStates.size() > 0) {
                mPlayerState = mPlayerStates.poll();
                return mPlayerState.GetState().ordinal();
            }
            return MediaPlayerBase.PlayerStates.Empty.ordinal();
        }
    }

    @SuppressWarnings("unused")
    public float exportGetStateFloatValue() {
        synchronized (mPlayerStates) {
            // Returns -1 only before any event has been dequeued.
            if (mPlayerState != null) {
                return mPlayerState.GetFloatValue();
            }
            return -1f;
        }
    }

    @SuppressWarnings("unused")
    public long exportGetStateLongValue() {
        synchronized (mPlayerStates) {
            if (mPlayerState != null) {
                return mPlayerState.GetLongValue();
            }
            return -1;
        }
    }

    @SuppressWarnings("unused")
    public String exportGetStateStringValue() {
        synchronized (mPlayerStates) {
            if (mPlayerState != null) {
                return mPlayerState.GetStringValue();
            }
            return "";
        }
    }

    @SuppressWarnings("unused")
    public int exportGetAudioTracksLength() {
        return mMediaPlayer != null ? mMediaPlayer.getAudioTracksLength() : 0;
    }

    @SuppressWarnings("unused")
    public int exportGetAudioTrackId(int index) {
        return mMediaPlayer != null ? mMediaPlayer.getAudioTrackId(index) : 0;
    }

    @SuppressWarnings("unused")
    public String exportGetAudioTrackName(int index) {
        return mMediaPlayer != null ? mMediaPlayer.getAudioTrackName(index) : "";
    }

    @SuppressWarnings("unused")
    public int exportGetAudioTrack() {
        return mMediaPlayer != null ? mMediaPlayer.getAudioTrack() : 0;
    }

    @SuppressWarnings("unused")
    public void exportSetAudioTrack(int audioTrack) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setAudioTrack(audioTrack);
        }
    }

    @SuppressWarnings("unused")
    public int exportGetSpuTracksLength() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getSpuTracksLength();
        }
        return 0;
    }

    @SuppressWarnings("unused")
    public int exportGetSpuTrackId(int index) {
        return mMediaPlayer != null ? mMediaPlayer.getSpuTrackId(index) : 0;
    }

    @SuppressWarnings("unused")
    public String exportGetSpuTrackName(int index) {
        return mMediaPlayer != null ? mMediaPlayer.getSpuTrackName(index) : "";
    }

    @SuppressWarnings("unused")
    public int exportGetSpuTrack() {
        return mMediaPlayer != null ? mMediaPlayer.getSpuTrack() : 0;
    }

    @SuppressWarnings("unused")
    public void exportSetSpuTrack(int spuTrack) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSpuTrack(spuTrack);
        }
    }

    @SuppressWarnings("unused")
    public boolean exportSetSubtitleFile(String subPath) {
        return mMediaPlayer != null && mMediaPlayer.setSubtitleFile(subPath);
    }
    
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (mIsStopped) {
            return;
        }
        
        // let the player finish its initialization on the first frame
        if (!mMediaPlayer.isReady()) {
            mMediaPlayer.onInitFrame(surfaceTexture);
        }

        if (mMediaPlayer.isReady()) {
            mFramesCounter++;
        }
    }
    
    @Override
    public void onEventListener(MediaPlayerBase.PlayerStates state, Object data) {
        synchronized (mPlayerStates) {
            switch (state) {
                case Opening:
                    mPlayerStates.add(new MediaPlayerBase.PlayerState(MediaPlayerBase.PlayerStates.Opening));
                    break;
                case Buffering:
                    // data must be a boxed Float, since unboxing another type throws
                    // ClassCastException. A null becomes -1. TimeChanged below likewise needs a
                    // Long.
                    mPlayerStates.add(new MediaPlayerBase.PlayerState(MediaPlayerBase.PlayerStates.Buffering, data != null ? (float) data : -1));
                    break;
                case Paused:
                    mPlayerStates.add(new MediaPlayerBase.PlayerState(MediaPlayerBase.PlayerStates.Paused));
                    break;
                case Stopped:
                    // Stopped is queued only while mIsStopped is set, so a stop the player reports
                    // on its own during playback is dropped.
                    if (mIsStopped) {
                        mPlayerStates.add(new MediaPlayerBase.PlayerState(MediaPlayerBase.PlayerStates.Stopped));
                    }
                    break;
                case EndReached:
                    mPlayerStates.add(new MediaPlayerBase.PlayerState(MediaPlayerBase.PlayerStates.EndReached));
                    break;
                case EncounteredError:
                    mPlayerStates.add(new MediaPlayerBase.PlayerState(MediaPlayerBase.PlayerStates.EncounteredError));
                    break;
                case TimeChanged:
                    mPlayerStates.add(new MediaPlayerBase.PlayerState(MediaPlayerBase.PlayerStates.TimeChanged, data != null ? (long) data : -1));
                    break;
                case PositionChanged:
                    mPlayerStates.add(new MediaPlayerBase.PlayerState(MediaPlayerBase.PlayerStates.PositionChanged, data != null ? (float)data : -1));
                    break;
            }
        }
    }
}
