/*
 * Wraps the platform MediaPlayer with its own lifecycle state and checks it before each platform
 * call, so a call made in a state it does not allow is dropped, logged when DEBUG is on, and
 * returns 0 or false where a value is expected. It defines EnumMediaState, which the wrapper in
 * the test package also uses. Unlike that wrapper, setDataSource here swallows every platform
 * failure, so callers learn of a rejected source only from the state staying Idle. Apart from
 * reset and release, only setState moves the state out of Preparing. An isReady flag lets callers
 * hold back seek, pause and track selection.
 */
package com.dalvezo.sportmediapoc.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

public class CustomMediaPlayer extends MediaPlayer {

    /**
     * States track the platform MediaPlayer lifecycle; inside this class Error is set only when a
     * synchronous prepare fails.
     */
    public enum EnumMediaState {
        Idle, Initialized, Preparing, Prepared, Started, Paused, Stopped, End, Error
    }

    /**
     * Static: one switch for the state logging of every instance; the wrong-state logs in
     * getDuration and setDataSource ignore it.
     */
    public static boolean DEBUG = false;

    private String TAG = "FourDPlayer";
    private Context mContext;
    private int tag = -1;
    /**
     * The tracked state read by every guard below; setState replaces it directly, without any
     * platform call.
     */
    private EnumMediaState state = EnumMediaState.Idle;
    /**
     * Last non-null path given to setDataSource, reused when a later call passes null.
     */
    String dataSource;
    Surface surface;
    /**
     * While false, seekTo, pause and selectTrack skip the platform call but keep their own
     * bookkeeping.
     */
    boolean isReady = true;
    /**
     * -1 until selectTrack first changes it.
     */
    int track = -1;

    /**
     * Created muted; the volume rises only through setTag(1).
     */
    public CustomMediaPlayer(Context context) {
        startCustomMediaPlayer(context);
    }

    public int getTrack() {
        return track;
    }

    public synchronized void setReady(boolean isReady) {
        this.isReady = isReady;
    }

    public synchronized boolean isReady() {
        return isReady;
    }

    /**
     * Without a context no wake lock is set; the volume of 0 on both channels mutes the player.
     */
    private void startCustomMediaPlayer(Context context) {
        this.state = EnumMediaState.Idle;
        if (context != null) {
            setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        }
        this.setVolume(0.0f, 0.0f);
    }

    public int getTag() {
        return tag;
    }

    /**
     * Example: tag 1 gives full volume on both channels, while tag 0 or 2 leaves the current
     * volume untouched.
     */
    public void setTag(int tag) {
        this.tag = tag;
        if (this.tag == 1) {
            this.setVolume(1.0f, 1.0f);
        }
    }

    public EnumMediaState getState() {
        return state;
    }

    public void setState(EnumMediaState state) {
        this.state = state;
    }

    /**
     * A null argument re-applies the last stored surface instead of clearing it.
     */
    @Override
    public void setSurface(Surface surface) {
        if (surface != null) {
            this.surface = surface;
        }
        super.setSurface(this.surface);
    }

    public Surface getSurface() {
        return this.surface;
    }

    @Override
    public synchronized int getCurrentPosition() {
        if (DEBUG) {
            Log.d(TAG, "[prepareAsync] State:" + this.state);
        }
        // Prepared, Stopped and every other state outside Started and Paused report position 0.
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
        // These states, where the platform has no duration yet or any more, return 0 and log even
        // with DEBUG off.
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
            // Only Idle accepts a source; any other state logs even with DEBUG off and leaves the
            // platform untouched.
            if (this.state == EnumMediaState.Idle) {
                // A null path loads the previous dataSource again, which lets a reset player
                // reopen the same source.
                if (path != null) {
                    this.dataSource = path;
                }
                super.setDataSource(this.dataSource);
                this.state = EnumMediaState.Initialized;

            } else {
                Log.d(TAG, this.tag + "#" + "[setDataSource] Wrong State:" + this.state);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public synchronized String getDataSource() {
        return dataSource;
    }

    @Override
    public synchronized void prepareAsync() {
        if (DEBUG) {
            Log.d(TAG, "[prepareAsync] State:" + this.state);
        }
        // Only Initialized reaches the platform; Preparing, Prepared and later states are ignored.
        if (this.state == EnumMediaState.Initialized) {
            if (DEBUG) {
                Log.d(TAG, "[prepareAsync] State:" + this.state);
            }
            try {
                super.prepareAsync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // Set even when the platform call threw; nothing here listens for preparation to
            // finish, so leaving Preparing is up to setState.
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
        // Stopping first turns Started into Stopped before release; afterwards the state is End
        // regardless.
        if (this.state == EnumMediaState.Started) {
            this.stop();
        }
        super.release();
        this.state = EnumMediaState.End;
    }

    @Override
    public void reset() {
        // A released player cannot be reset; all other states, Error included, return to Idle.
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
        // Only Started and Paused may seek, and nothing is sent while isReady is false.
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
        // The platform is asked only in Started and Paused, and it reports false for a paused
        // player.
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
        // Refused only after release.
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
            super.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // The platform stop runs in any state; Started and Paused become Stopped.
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
            // With isReady true the platform pause runs whatever the tracked state.
            if (this.isReady) {
                super.pause();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Only Started becomes Paused, even when the platform call was skipped or threw.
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
        if (this.state == EnumMediaState.Paused || this.state == EnumMediaState.Stopped || this.state == EnumMediaState.Prepared) {
            try {
                // A stopped platform player must be prepared again before it starts.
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
                // Repeating the stored index is a no-op; a new index is stored before the ready
                // check, so when not ready the platform never hears of it, even on a repeat call.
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
