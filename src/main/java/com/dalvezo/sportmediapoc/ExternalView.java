/*
 * Presentation on a second display that plays a main video and a 4K picture-in-picture video. Each
 * plays in its own TextureView with a looping CustomMediaPlayer and follows MainActivity's state.
 * A shared listener counts available surfaces and builds both players once two exist. Each player
 * prepares asynchronously and then seeks 500 ms past the activity's position. The main player also
 * selects the activity's current track and starts or pauses to match the activity's own player.
 * Outside track, seek, play and pause calls reach only the main player, and dismissing the dialog
 * releases both players.
 */
package com.dalvezo.sportmediapoc;

import android.app.Presentation;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.dalvezo.sportmediapoc.video.CustomMediaPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ExternalView extends Presentation {
    private static final String TAG = "ExternalView";
    /**
     * Enables the debug logs in changeMovieByTrack.
     */
    private boolean DEBUG = true;
    private boolean bTick = true;
    private final int OUTPUT_MODE_IMAGEVIEW = 1;
    private final int OUTPUT_MODE_TEXTUREVIEW = 2;
    private final int OUTPUT_MODE_MEDIA = 3;
    private int outputMode = OUTPUT_MODE_MEDIA;

    TextureView mainView;
    TextureView pipView;
    CustomMediaPlayer mainMediaPlayer;
    public CustomMediaPlayer pipPlayer;
    private int mainDuration = 0;
    private MediaPlayer.TrackInfo[] ti;

    private boolean bLoadFile = false;
    private boolean bInit = false;
    /**
     * Shared by both surface listeners. Players are built once the count reaches two, and any
     * further availability rebuilds them both.
     */
    private int preparedSurfaceCount = 0;
    private int currentVideoIdx = 0;
    private int positionIdx = 0;
    private int minTrack = 1;
    private int maxTrack = 1;
    private int currentTrack = 0;
    private int currentPos = 0;
    private MainActivity mainActivity;
    private int width, height;

    private SurfaceHolder mainSurfaceHolder;
    private SurfaceHolder pipSurfaceHolder;
    /**
     * The context must be a MainActivity: onCreate and both player setups read mainActivity
     * without a null check.
     */
    ExternalView(Context context, Display display) {
        super(context, display);

        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        if (context instanceof MainActivity)
        {
            mainActivity = (MainActivity) context;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.second_display);
        bTick = true;

        mainView = findViewById(R.id.id_textureview);
        pipView = findViewById(R.id.tv_pip);

        // Both views share one listener, so each view's surface adds one to preparedSurfaceCount.
        mainView.setSurfaceTextureListener(surfaceTextureListener);     //--## for texture
        pipView.setSurfaceTextureListener(surfaceTextureListener);      //--## for texture

        // Applied after both views are found, because it reorders them.
        smallScreenVisible(mainActivity.bSmallScreenVisible);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "onDismiss");

                // Each player is reset and released, then nulled, so the null checks in mediaPlay,
                // mediaPause and changeTrack skip it afterwards.
                if (mainMediaPlayer != null)
                {
                    mainMediaPlayer.reset();
                    mainMediaPlayer.release();
                    mainMediaPlayer = null;
                }
                if (pipPlayer != null)
                {
                    pipPlayer.reset();
                    pipPlayer.release();
                    pipPlayer = null;
                }

            }
        });
    }

    // 두 surface 가 모두 준비되면 main, pip player 를 초기화한다.
    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Log.i(TAG, "onSurfaceTextureAvailable");
            preparedSurfaceCount++;
            if (preparedSurfaceCount >= 2) {
                initMediaPlayer();
                initPipPlayer();
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * Feeds the same preparedSurfaceCount as the texture listener, so surfaces from either route
     * count toward the two needed.
     */
    SurfaceHolder.Callback callback = new SurfaceHolder.Callback(){

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            Log.i(TAG, "surfaceCreated");
            preparedSurfaceCount++;
            if (preparedSurfaceCount >= 2) {
                initMediaPlayer();
                initPipPlayer();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    };

    public void initMediaPlayer() {

        // An earlier player is released so that changeVideo or a repeated surface count does not
        // leave two players attached to one view.
        if(mainMediaPlayer != null) {
            mainMediaPlayer.release();
        }

        mainMediaPlayer = new CustomMediaPlayer(mainActivity);

        mainMediaPlayer.reset();

        mainMediaPlayer.setOnErrorListener(mainActivity.errorListener);
        mainMediaPlayer.setOnInfoListener(mainActivity.infoListener);

        String dataSource = mainActivity.getMainVideoPath();
        // When the activity's main path is the HD live file, the main player plays the 4K file
        // instead, resolved by getDataSource on external storage.
        if (dataSource.contains("/4DLive/live/HD.mp4") == true)
        {

            dataSource = getDataSource("/4DLive/live/4K.mp4");
        }
        if(dataSource == null)
            return;

        try {
            mainMediaPlayer.setDataSource(dataSource);
            mainMediaPlayer.setLooping(true);
            // onPrepared reads this tag back as the index into the activity's track list.
            mainMediaPlayer.setTag(10);
            mainMediaPlayer.setSurface(new Surface(mainView.getSurfaceTexture()));

            mainMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {

                    CustomMediaPlayer mediaPlayer = (CustomMediaPlayer)mp;
                    mediaPlayer.setState(CustomMediaPlayer.EnumMediaState.Prepared);
                    int idx = mediaPlayer.getTag();

                    int trackIndex;
                    try
                    {
                        // Selects the first entry of the track list for this tag. Duration and
                        // track info are captured only while mainDuration is still 0 or -1, which
                        // means on the first prepare.
                        trackIndex = mainActivity.getTrackList().get(idx)[0];
                        mp.selectTrack(trackIndex);
                        if (mainDuration == -1 || mainDuration == 0)
                        {
                            mainDuration = mp.getDuration();
                            ti = mp.getTrackInfo();
                        }
                    }
                    catch (IllegalStateException e)
                    {
                        bLoadFile = false;
                        e.printStackTrace();
                    }

                    // Marked initialised even when track selection threw. changeMovieByTrack then
                    // selects the activity's current track and starts or pauses.
                    bInit = true;
                    changeMovieByTrack(0);

                    mainActivity.syncCurrentPos(-1);
                    // Seeks 500 ms past the activity's position; for example, 12000 ms becomes
                    // 12500 ms.
                    mainMediaPlayer.seekTo(mainActivity.getCurrentPosition(1) + 500);
                }
            });
            // Nothing plays before preparation finishes in the listener above.
            mainMediaPlayer.prepareAsync();

        } catch (FileNotFoundException e) {
            bLoadFile = false;
            e.printStackTrace();
        } catch (IOException e) {
            bLoadFile = false;
            e.printStackTrace();
        } catch (IllegalStateException e) {
            bLoadFile = false;
            e.printStackTrace();
        }
    }

    // 4k 를 pip 으로 하기 위한 용도
    public void initPipPlayer() {

        // Like the main player, an existing pip player is released before it is replaced.
        if (pipPlayer != null) {
            pipPlayer.release();
        }
        // Built on the presentation's context, whereas the main player is built on the activity.
        pipPlayer = new CustomMediaPlayer(getContext());
        pipPlayer.reset();
        pipPlayer.setOnErrorListener(mainActivity.errorListener);
        pipPlayer.setOnInfoListener(mainActivity.infoListener);

        String pipDataSource = getDataSource("/4DLive/live/4K.mp4");
        if(pipDataSource == null)
            return;

        try {
            pipPlayer.setDataSource(pipDataSource);
            pipPlayer.setLooping(true);
            pipPlayer.setTag(11);
            pipPlayer.setSurface(new Surface(pipView.getSurfaceTexture()));

            pipPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    CustomMediaPlayer mediaPlayer = (CustomMediaPlayer)mp;
                    mediaPlayer.setState(CustomMediaPlayer.EnumMediaState.Prepared);
                    // The pip player starts at once, without checking the activity's play state,
                    // and then seeks 500 ms past the activity's position.
                    mp.start();

                    mp.seekTo(mainActivity.getCurrentPosition(1) + 500);
                }
            });
            pipPlayer.prepareAsync();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    public void syncCurrentPos(int position) {

        // Seeks only while the main player is playing; a paused player keeps its position.
        if (mainMediaPlayer.isPlaying() == true)
        {
            mainMediaPlayer.seekTo(position);

        }
    }

    private void changeMovieByTrack(int idx) {

        // positionIdx records idx, but the track actually selected comes from the activity.
        positionIdx = idx;

        currentTrack = mainActivity.getCurrentTrack();

        if(DEBUG) Log.d(TAG, "[changeMovieByTrack] maxTrack:" + maxTrack + ", minTrack:" + minTrack + ", positionIdx:" + positionIdx);

        if(DEBUG) Log.d(TAG, "[changeMovieByTrack] idx:" + idx);

        try {
            // Track selection and start share one try block, so a failing selection skips
            // mediaPlay and clears bLoadFile.
            mainMediaPlayer.selectTrack(currentTrack);
            mediaPlay();
        }
        catch (IllegalStateException e) {
            bLoadFile = false;
            e.printStackTrace();
        } catch (RuntimeException e) {
            bLoadFile = false;
            e.printStackTrace();
        }
    }

    public void selectTrack(int index, int position) {

        // While started, the player is paused around the track switch and seek and then restarted.
        // Otherwise the track is switched and the seek is skipped for a position of 0 or less.
        if (mainMediaPlayer.getState() == CustomMediaPlayer.EnumMediaState.Started)
        {
            mainMediaPlayer.pause();
            mainMediaPlayer.selectTrack(index);
            mainMediaPlayer.seekTo(position);
            mainMediaPlayer.start();

        }
        else
        {
            mainMediaPlayer.selectTrack(index);
            if (position > 0)
                mainMediaPlayer.seekTo(position);
        }
    }

    public void changeTrack(int index) {
        if (mainMediaPlayer != null)
            mainMediaPlayer.selectTrack(index);
    }

    public void mediaPlay() {

        if(mainMediaPlayer != null) {
            try
            {
                mainMediaPlayer.start();
                // Starts playback, then pauses again if the activity's own player exists and is
                // not playing, so this display follows the activity. With no activity player it
                // keeps playing.
                if(mainActivity.getMainMediaPlayer() != null && mainActivity.getMainMediaPlayer().isPlaying() == false)
                    this.mediaPause();
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }

        }
    }

    public void mediaPause() {
        if(mainMediaPlayer != null) {
            try
            {
                mainMediaPlayer.pause();
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Rebuilds only the main player; the source path still comes from getMainVideoPath.
     */
    public void changeVideo(int videoIdx) {

        currentVideoIdx = videoIdx;
        currentPos = 0;
        initMediaPlayer();
    }


    public void smallScreenVisible(boolean visible) {
        Log.d(TAG, "smallScreenVisible#" + visible);
        // When visible, the pip view is raised above the main view; otherwise the main view covers
        // it.
        if (visible)
            pipView.bringToFront();
        else
            mainView.bringToFront();
    }

    /**
     * External Storage(SDCARD)의 경로를 구한다.<br>
     * User's External Storage 경로를 String 으로 Return
     *
     * @param file 파일경로
     * @return User's External Storage 경로
     */
    String getExternalStoragePath(File file){
        String filepath = file.getAbsolutePath();

        // Cuts the path at the first /Android segment; for example,
        // /storage/emulated/0/Android/data/x/files becomes /storage/emulated/0. A path without
        // that segment is returned unchanged.
        if(filepath.contains("/Android"))
            return filepath.split("/Android")[0];
        else
            return filepath;
    }

    String getDataSource(String fileName)
    {
        // Returns one app directory per storage volume; index 0 is the primary volume.
        File cacheDir[] = ContextCompat.getExternalFilesDirs(getContext(), null);
        if(cacheDir!= null){
            String phoneDir = getExternalStoragePath(cacheDir[0]);
            String saveFilePath = phoneDir + fileName;
            File inputFile = new File(saveFilePath);
            boolean bExist = inputFile.exists();
            // The primary volume is used only if the file exists there.
            if (bExist == true)
                return saveFilePath;


            // A second volume that is not mounted is listed as null and skipped.
            if (cacheDir.length > 1 && cacheDir[1] != null)
            {
                phoneDir = getExternalStoragePath(cacheDir[1]);
                saveFilePath = phoneDir + fileName;
                // The second volume's path is returned without checking that the file exists.
                return saveFilePath;
            }
        }
        // Fallback when no app directories are returned, or the second one is not mounted.
        String deviceRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        return deviceRoot + fileName;
    }

}
