/*
 * Implements FourDPlayer as a state machine over EnumMediaState that follows MediaPlayer's
 * lifecycle, with decoding and display handed to a FrameSelector. setDataSource stores the URI and
 * moves Idle to Initialized. prepareAsync or prepare then builds and starts a FrameSelector from
 * the stored context, surface and data source. start, pause and selectTrack forward to that
 * FrameSelector, and release stops its thread and ends in End. A call made in a state it does not
 * accept logs a message, mostly only when DEBUG is set, and leaves the state unchanged.
 */
package com.dalvezo.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import com.dalvezo.player.decode.FrameSelector;
import com.dalvezo.player.view.VideoViewCallback;
import com.dalvezo.sportmediapoc.video.CustomMediaPlayer.EnumMediaState;

import java.io.IOException;

public class FourDPlayerImpl implements FourDPlayer {

    /**
     * Static, so turning it on enables the guarded logs of every instance at once.
     */
    public static boolean		DEBUG = false;

    private String				TAG                  = "FourDPlayer";
    /**
     * Stays -1 until setTag is called; release logs it, and the wrong-state message of
     * setDataSource is prefixed with it.
     */
    private int					tag = -1;
    private EnumMediaState		state                = EnumMediaState.Idle;
    /**
     * Starts true and is changed only by setReady; none of the state transitions here read or
     * update it.
     */
    boolean						isReady				 = true;
    /**
     * Starts at -1, so the first selectTrack with any other index differs from it and is forwarded
     * to the FrameSelector.
     */
    int							track = -1;
    
    Surface						surface;
    String						dataSource;
    /**
     * Null until the first prepareAsync builds it, and replaced by each later prepareAsync.
     */
    private FrameSelector		frameSelector;
    private Context				mContext;

    public int getTrack() {
		return track;
	}

    @Override
    public void setReady(boolean ready) {
        this.isReady = ready;
    }

    public boolean isReady() {
        return isReady;
    }

    /**
     * Puts the player in Idle, the only state setDataSource accepts.
     */
    private void startCustomMediaPlayer(Context context) {
        state = EnumMediaState.Idle;
    }

    public FourDPlayerImpl(Context context) {
        this.mContext = context;
        startCustomMediaPlayer(mContext);
    }

    /**
     * Passed to each FrameSelector, and told the FrameSelector's channel count right after it
     * starts in prepareAsync; the handler here does nothing with the count.
     */
    VideoViewCallback videoViewCallback = new VideoViewCallback() {

		@Override
		public void getChannelCount(int channelCount) {
		}
	};

	@Override
	public int getTag() {
        return tag;
    }

    @Override
    public void setTag(int tag) {
        this.tag = tag;
    }

    public EnumMediaState getState() {
        return state;
    }

    public MediaPlayer.TrackInfo[] getTrackInfo() {
        return new MediaPlayer.TrackInfo[0];
    }

    /**
     * A null argument is ignored and the previous surface kept, so a surface cannot be cleared
     * through this method.
     */
    public void setSurface(Surface surface) {
        if ( surface != null ) {
            this.surface = surface;
        }
    }

    public Surface getSurface() {
        return surface;
    }

    public synchronized int getCurrentPosition() {
        if ( DEBUG ) { Log.d( TAG, "[prepareAsync] State:" + state); }
        if ( state == EnumMediaState.Started || state == EnumMediaState.Paused ) {
        	return 0;
        } else {
            if ( DEBUG ) { Log.d( TAG, "[setDataSource] Wrong State:" + state ); }
            return 0;
        }
    }

    /**
     * Returns 0 in Idle, End and Error, or before any FrameSelector exists; otherwise the
     * FrameSelector's total play time cast to int. The wrong-state message here is logged even
     * when DEBUG is off.
     */
    public synchronized int getDuration() {
        if ( DEBUG ) { Log.d( TAG, "[prepareAsync] State:" + state ); }
        if ( state == EnumMediaState.Idle || 
                state == EnumMediaState.End || 
                state == EnumMediaState.Error ) {
        	Log.d( TAG, "[setDataSource] Wrong State:" + state );
            return 0;
        } else {
            if ( frameSelector != null ) {
                return (int) frameSelector.getTotalPlayTime();
            } else {
                return 0;
            }
        }
    }

    public void setDataSource( String uri)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException {
        try {
            if (state == EnumMediaState.Idle) {
                // A null uri leaves any earlier dataSource in place, yet the state below still
                // advances to Initialized.
                if ( uri != null )
                    dataSource = uri;
                state = EnumMediaState.Initialized;
            } else {
                // Logged regardless of DEBUG and prefixed with the tag.
                Log.d( TAG, tag + "#[setDataSource] Wrong State:" + state );
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public String getDataSource() {
        return dataSource;
    }

    /**
     * The FrameSelector is built with the surface held now, so setSurface must come before this
     * call; one built by an earlier prepare is stopped first. Leaves the state at Preparing; start
     * does not accept Preparing, so something else must move the state to Prepared.
     */
    public void prepareAsync() {
        if ( DEBUG ) { Log.d( TAG, "[prepareAsync] State:" + state ); }
        if (state == EnumMediaState.Initialized ) {
            if ( DEBUG ) { Log.d( TAG, "[prepareAsync] State:" + state ); }

                // The previous FrameSelector is signalled to stop through setStopThread before the
                // field is overwritten and its reference is lost.
                if ( frameSelector != null ) frameSelector.setStopThread(true);
                frameSelector = new FrameSelector(mContext, surface, dataSource, videoViewCallback);
                frameSelector.start();
                // Read right after start, so the count is whatever the FrameSelector reports at
                // that moment.
                videoViewCallback.getChannelCount(frameSelector.getChannelCount());
                state = EnumMediaState.Preparing;
        } else {
            if ( DEBUG ) { Log.d( TAG, "[prepareAsync] Wrong State:" + state ); }
        }
    }

    /**
     * Builds the FrameSelector as prepareAsync does, then moves the state straight to Prepared.
     */
    public synchronized void prepare() {
        if ( DEBUG ) { Log.d( TAG, "[prepare] State:" + state ); }
        if (state == EnumMediaState.Initialized ) {
            try {
                prepareAsync();
                // Overwrites the Preparing that prepareAsync just set, so a player prepared this
                // way can be started at once.
                state = EnumMediaState.Prepared;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } 
        } else {
            if ( DEBUG ) { Log.d( TAG, "[prepareAsync] Wrong State:" + state ); }
        }
    }

    /**
     * A Started player is stopped first and the FrameSelector's thread is ended; after this reset
     * refuses to return the player to Idle.
     */
    public void release() {
        if ( DEBUG ) { Log.d( TAG, "[release] State:" + state + ", tag:" + tag); }
        // stop runs only from Started; from Paused the state goes straight to End.
        if ( state == EnumMediaState.Started )
            stop();
        if ( frameSelector != null ) frameSelector.setStopThread(true);
        state = EnumMediaState.End;
    }

    public void reset() {
        // Any state but End returns to Idle, Error and Started included, without touching the
        // FrameSelector; the next setDataSource and prepare then replace it.
        if ( state != EnumMediaState.End ) {
            state = EnumMediaState.Idle;
        } else {
            if ( DEBUG ) { Log.d( TAG, "[reset] Wrong State:" + state ); }
        }
    }

    public synchronized void seekTo(int msec) {
        if ( state != EnumMediaState.Started && state != EnumMediaState.Paused ) {
            if ( DEBUG ) { Log.d( TAG, "[seekTo] Wrong State:" + state ); }
        }
    }

    /**
     * True for Paused as well as Started; getState tells the two apart.
     */
    public synchronized boolean isPlaying() {
        if ( state == EnumMediaState.Started || state == EnumMediaState.Paused ) {
            return true;
        } else {
            if (DEBUG) {
                Log.d(TAG, "[seekTo] Wrong State:" + state);
            }
            return false;
        }
    }

    public void setLooping(boolean looping) {
        if ( state == EnumMediaState.End ) {
            if ( DEBUG ) { Log.d( TAG, "[setLooping] Wrong State:" + state ); }
        }
    }

    public void stop() {
        // Only the state changes here; the FrameSelector is not told anything, and a later start
        // resumes it through setPlayThread.
        if ( state == EnumMediaState.Started ) {
            state = EnumMediaState.Stopped;
        } else {
            if ( DEBUG ) { Log.d( TAG, "[stop] Wrong State:" + state ); }
        }
    }

    /**
     * Pauses the FrameSelector, where one has been built, before checking the state.
     */
    public void pause() {
        try {
            if ( frameSelector != null ) frameSelector.setPauseThread();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if ( state == EnumMediaState.Started ) {
            state = EnumMediaState.Paused;
        } else {
            if ( DEBUG ) { Log.d( TAG, "[pause] Wrong State:" + state ); }
        }
    }
    
    public void start() {
        // Accepts Prepared, Paused and Stopped but not Idle, Initialized or Preparing. If
        // setPlayThread throws IllegalStateException, the state stays as it was.
        if ( state == EnumMediaState.Paused || 
                state == EnumMediaState.Stopped || 
                state == EnumMediaState.Prepared ) {
            try {
                frameSelector.setPlayThread();
                state = EnumMediaState.Started;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            if ( DEBUG ) { Log.d( TAG, "[start] Wrong State:" + state ); }
        }
    }

    public void selectTrack(int track) {
        if ( DEBUG ) { Log.d( TAG, "[selectTrack] State:" + state + ", tag:" + tag); }
        if ( state == EnumMediaState.Started || 
                state == EnumMediaState.Paused || 
                state == EnumMediaState.Prepared) {
            try {
                // Asking for the current track again does nothing. The field is updated before
                // setTrackID, so if that call throws, the new index is still kept and a retry with
                // the same index is skipped.
                if ( this.track != track ) {
                    this.track = track;
                    frameSelector.setTrackID( this.track );
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            if ( DEBUG ) { Log.d( TAG, "[selectTrack] Wrong State:" + state ); }
        }
    }

    /**
     * Sets any state with no checks; a player that prepareAsync left in Preparing can be moved to
     * Prepared through this.
     */
    public void setState(EnumMediaState state) {
        this.state = state;
    }

    public int getSelectedTrack( int trackType ) {
        return 0;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {}

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener) {}

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListner) {}
}
