/*
 * Wraps the platform MediaPlayer with its own copy of the lifecycle state, kept in the
 * EnumMediaState of the video package, and checks that state before each platform call. A call
 * made in a state it does not allow is dropped, logged when DEBUG is on, and returns 0 or false
 * where a value is expected. Many platform calls are wrapped so that an IllegalStateException is
 * printed and swallowed, while setDataSource passes its failures back to the caller. Apart from
 * reset and release, only setState moves the state out of Preparing. An isReady flag, guarded by
 * the object lock, lets callers hold back seek, pause and track selection.
 */
package com.dalvezo.sportmediapoc.test;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.util.Log;
import android.view.Surface;

import com.dalvezo.player.FourDPlayer;
import com.dalvezo.sportmediapoc.video.CustomMediaPlayer.EnumMediaState;

import java.io.IOException;

public class CustomMediaPlayer extends MediaPlayer implements FourDPlayer {

    /**
     * Static, so one switch turns the state logging on or off for every instance at once; the
     * wrong-state logs in getDuration and setDataSource do not check it.
     */
    public static boolean DEBUG = false;

    private String TAG = "FourDPlayer";
    private Context mContext;
    private int tag = -1;
    /**
     * The lifecycle state this wrapper tracks; every guard below reads it, and setState can
     * overwrite it from outside without any platform call.
     */
    private EnumMediaState state = EnumMediaState.Idle;
    /**
     * Last path given to setDataSource; a null path keeps this value and hands it to the platform
     * again.
     */
    String dataSource;
    /**
     * Last non-null surface passed to setSurface.
     */
    Surface surface;
    /**
     * Starts true; while it is false, seekTo, pause and selectTrack skip their platform call,
     * though pause still moves the state and selectTrack still records the index.
     */
    boolean isReady = true;
    /**
     * Index last requested through selectTrack, -1 until then.
     */
    int track = -1;

    /**
     * The player starts muted; only setTag(1) raises the volume.
     */
    public CustomMediaPlayer(Context context) {
        startCustomMediaPlayer(context);
    }

    @Override
    public int getTrack() {
        return track;
    }

    @Override
    public synchronized void setReady(boolean isReady) {
        this.isReady = isReady;
    }

    @Override
    public synchronized boolean isReady() {
        return isReady;
    }

    /**
     * A wake lock is set only when a context is given, so a null context still gives a working
     * player without one; volume 0 on both channels mutes it.
     */
    private void startCustomMediaPlayer(Context context) {
        this.state = EnumMediaState.Idle;
        if (context != null) {
            setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        }
        this.setVolume(0.0f, 0.0f);
    }

    @Override
    public int getTag() {
        return tag;
    }

    /**
     * Example: setTag(1) sets both channels to full volume; any other tag leaves the volume as it
     * is, so a later tag after 1 does not mute the player again.
     */
    @Override
    public void setTag(int tag) {
        this.tag = tag;
        if (this.tag == 1) {
            this.setVolume(1.0f, 1.0f);
        }
    }

    @Override
    public EnumMediaState getState() {
        return state;
    }

    @Override
    public void setState(EnumMediaState state) {
        this.state = state;
    }

    /**
     * Passing null does not clear the output: the last non-null surface goes to the platform
     * again, or null if none was ever set.
     */
    @Override
    public void setSurface(Surface surface) {
        if (surface != null) {
            this.surface = surface;
        }
        super.setSurface(this.surface);
    }

    @Override
    public Surface getSurface() {
        return this.surface;
    }

    @Override
    public synchronized int getCurrentPosition() {
        if (DEBUG) {
            Log.d(TAG, "[prepareAsync] State:" + this.state);
        }
        // Only Started and Paused read the platform position, so a Prepared or Stopped player
        // reports position 0.
        if (this.state == EnumMediaState.Started || this.state == EnumMediaState.Paused) {
            return super.getCurrentPosition();
        } else {
            if (DEBUG) {
                Log.d(TAG, "[setDataSource] Wrong State:" + this.state);
            }
            return 0;
        }
    }

    @Override
    public synchronized int getDuration() {
        if (DEBUG) {
            Log.d(TAG, "[prepareAsync] State:" + this.state);
        }
        // Duration is read in every state but Idle, Initialized, Preparing, End and Error, where the
        // platform has none; those return 0 and, unlike the other checks, log even when DEBUG is
        // off.
        if (this.state == EnumMediaState.Idle || this.state == EnumMediaState.Initialized || this.state == EnumMediaState.Preparing
                || this.state == EnumMediaState.End || this.state == EnumMediaState.Error) {
            Log.d(TAG, "[setDataSource] Wrong State:" + this.state);
            return 0;
        } else {
            // Reached in Prepared, Started, Paused and Stopped.
            return super.getDuration();
        }
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        try {
            // A call outside Idle is logged and dropped without an exception; a source that the
            // platform rejects is passed on to the caller, and the state stays Idle.
            if (this.state == EnumMediaState.Idle) {
                // A null path reuses the earlier dataSource, so after reset the same source can be
                // loaded again with setDataSource(null).
                if (path != null) {
                    this.dataSource = path;
                }
                // dataSource already holds the new path even when this call throws.
                super.setDataSource(this.dataSource);
                this.state = EnumMediaState.Initialized;

            } else {
                Log.d(TAG, this.tag + "#" + "[setDataSource] Wrong State:" + this.state);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw e;
        } catch (SecurityException e) {
            e.printStackTrace();
            throw e;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public synchronized String getDataSource() {
        return dataSource;
    }

    @Override
    public synchronized void prepareAsync() {
        if (DEBUG) {
            Log.d(TAG, "[prepareAsync] State:" + this.state);
        }
        // Only Initialized may prepare; a second call finds Preparing and is ignored.
        if (this.state == EnumMediaState.Initialized) {
            if (DEBUG) {
                Log.d(TAG, "[prepareAsync] State:" + this.state);
            }
            try {
                super.prepareAsync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // Preparing is recorded whether or not the platform call threw; no method here moves
            // Preparing on to Prepared, so that is left to setState.
            this.state = EnumMediaState.Preparing;
        } else {
            if (DEBUG) {
                Log.d(TAG, "[prepareAsync] Wrong State:" + this.state);
            }
        }
    }

    @Override
    public synchronized void prepare() {
        if (DEBUG) {
            Log.d(TAG, "[prepare] State:" + this.state);
        }
        if (this.state == EnumMediaState.Initialized) {
            try {
                super.prepare();
                this.state = EnumMediaState.Prepared;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // The platform player is in its error state after a failed prepare.
                this.state = EnumMediaState.Error;
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "[prepareAsync] Wrong State:" + this.state);
            }
        }
    }

    @Override
    public void release() {
        if (DEBUG) {
            Log.d(TAG, "[release] State:" + this.state + ", tag:" + this.tag);
        }
        // A Started player is stopped first, which records Stopped, before the platform release;
        // after release the state is End whatever it was before.
        if (this.state == EnumMediaState.Started) {
            this.stop();
        }
        super.release();
        this.state = EnumMediaState.End;
    }

    @Override
    public void reset() {
        // Once released, reset is refused, so End never returns to Idle; every other state, Error
        // included, goes back to Idle.
        if (this.state == EnumMediaState.End) {
            if (DEBUG) {
                Log.d(TAG, "[reset] Wrong State:" + this.state);
            }
        } else {
            super.reset();
            this.state = EnumMediaState.Idle;
        }
    }

    @Override
    public synchronized void seekTo(int msec) {
        // Seeking is allowed only in Started and Paused; while isReady is false the call does
        // nothing and logs nothing.
        if (this.state == EnumMediaState.Started || this.state == EnumMediaState.Paused) {
            try {
                if (this.isReady) {
                    super.seekTo(msec);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "[seekTo] Wrong State:" + this.state);
            }
        }
    }

    @Override
    public synchronized boolean isPlaying() {
        // Paused still asks the platform, which reports false for a paused player; any other state
        // reports false without a platform call.
        if (this.state == EnumMediaState.Started || this.state == EnumMediaState.Paused) {
            return super.isPlaying();
        } else {
            if (DEBUG) {
                Log.d(TAG, "[seekTo] Wrong State:" + this.state);
            }
            return false;
        }
    }

    @Override
    public void setLooping(boolean looping) {
        // Only a released player is refused; looping can be set from Idle onward.
        if (this.state == EnumMediaState.End) {
            if (DEBUG) {
                Log.d(TAG, "[setLooping] Wrong State:" + this.state);
            }
        } else {
            super.setLooping(looping);
        }
    }

    @Override
    public void stop() {
        try {
            // The platform stop is tried in every state and any IllegalStateException is
            // swallowed; the tracked state changes only from Started or Paused.
            super.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (this.state == EnumMediaState.Started || this.state == EnumMediaState.Paused) {
            this.state = EnumMediaState.Stopped;
        } else {
            if (DEBUG) {
                Log.d(TAG, "[stop] Wrong State:" + this.state);
            }
        }
    }

    @Override
    public synchronized void pause() {
        try {
            // The platform pause runs in any state while isReady is true, but only Started becomes
            // Paused; with isReady false a Started player is still recorded as Paused.
            if (this.isReady) {
                super.pause();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (this.state == EnumMediaState.Started) {
            this.state = EnumMediaState.Paused;
        } else {
            if (DEBUG) {
                Log.d(TAG, "[pause] Wrong State:" + this.state);
            }
        }
    }

    @Override
    public synchronized void start() {
        // Started is set only after the platform start succeeds; from Stopped the platform player
        // is prepared again first, as it needs.
        if (this.state == EnumMediaState.Paused || this.state == EnumMediaState.Stopped || this.state == EnumMediaState.Prepared) {
            try {
                if (this.state == EnumMediaState.Stopped) {
                    super.prepare();
                }
                super.start();
                this.state = EnumMediaState.Started;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                this.state = EnumMediaState.Error;
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "[start] Wrong State:" + this.state);
            }
        }
    }

    @Override
    public synchronized void selectTrack(int index) {
        if (DEBUG) {
            Log.d(TAG, "[selectTrack] State:" + this.state + ", tag:" + this.tag);
        }
        if (this.state == EnumMediaState.Started || this.state == EnumMediaState.Paused || this.state == EnumMediaState.Prepared) {
            try {
                // Example: with track 2 stored, selectTrack(2) does nothing and selectTrack(3)
                // stores 3 and, if ready, tells the platform. The index is stored before the ready
                // check, so a call made while not ready is skipped later for that same index too.
                if (this.track != index) {
                    this.track = index;
                    if (this.isReady) {
                        super.selectTrack(this.track);
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "[selectTrack] Wrong State:" + this.state);
            }
        }
    }
}
