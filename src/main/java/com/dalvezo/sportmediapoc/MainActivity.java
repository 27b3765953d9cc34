package com.dalvezo.sportmediapoc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvezo.sportmediapoc.info.FirstFragment;
import com.dalvezo.sportmediapoc.info.InfoPagerAdapter;
import com.dalvezo.sportmediapoc.video.CustomMediaPlayer;
import com.dalvezo.sportmediapoc.video.CustomTextureView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends MyActivity {
    /**
     * Gates most Log.d calls; the Log.w and Log.i lines, and some Log.d calls, log whatever its
     * value.
     */
    public static boolean DEBUG = true;
    public static String TAG = "MainActivity";

    /**
     * Width in pixels that a horizontal swipe is divided by; syncOrientation rewrites it per
     * orientation and device: 2560 or 1600 on tablets, 2152 or 1536 on phones.
     */
    private int mainScreenResolutionX = 1536;
    private int mainScreenResolutionY = 900;
    /**
     * Set by checkPermissions when a prompt is shown; startApp then calls initSurface directly
     * instead of waiting for three surface callbacks to count up.
     */
    private boolean bInstalling = false;

    /**
     * Raised when the main/small prepare pair completes; the next changeMovieByTrack consumes it
     * to start the bird view prepare instead of selecting a track.
     */
    private boolean bInit = false;
    /**
     * True until the first re-initialisation; from then on slot 1 is reused as it is and the bird
     * view prepare ends by reapplying a camera group.
     */
    boolean bFirst = true;
    /**
     * Cleared when the bird view slot finishes preparing or a setup step fails; while true,
     * getCurrentPosition(0) reports -1.
     */
    boolean bLoadFile = false;      // 파일 로딩 시 - 로딩 중복 방지
    /**
     * Records whether the small view was last brought to the front; the live icon acts only while
     * it is true.
     */
    boolean bSmallScreenVisible = false;

    private ViewPager vp;

    /**
     * Per-tag flag that a player has finished preparing, for tags 0 to 10; the play, pause and
     * seek loops skip slots still false.
     */
    private boolean[] mediaplayerSafe = {false, false, false, false, false, false, false, false, false, false, false};

    /**
     * Surfaces over the three TextureViews in player-slot order, so surfaceList.get(i) feeds
     * player i.
     */
    private ArrayList<Surface> surfaceList;
    /**
     * Player slots: 0 main, 1 small (read as the live reference), 2 bird view. Null before the
     * first initMediaPlayer and again after clearMedia.
     */
    private ArrayList<CustomMediaPlayer> mediaPlayerList;
    /**
     * The slot driving the main view, chosen as slot 0 in changeMovieByTrack; initMediaPlayer
     * nulls it on re-initialisation and reInitPlayerByError replaces it.
     */
    private CustomMediaPlayer mainMediaPlayer;

    /**
     * Track offset computed by a horizontal swipe; AsyncSelectTrack consumes it and resets it to 0
     * in its finally block.
     */
    private int sDir = 0;
    /**
     * trackList row last applied, the same number as the camera button tag; the live icon
     * reapplies it when leaving event mode.
     */
    private int positionIdx = 0;
    /**
     * Checked before a vertical move starts a seek task; AsyncSelectPosition raises it while
     * seeking and clears it when done.
     */
    private boolean bPositionSelecting = false;
    /**
     * Checked before a horizontal move starts a track task; the track tasks clear it when they
     * end.
     */
    private boolean bTrackSelecting = false;
    /**
     * Index into videoListKeys of the file in play: 0 is the live file, 1 to 7 the event files.
     * Most branches split on 0 versus the rest.
     */
    private int currentVideoIdx = 0;

    // track 관련 변수
    private int currentTrack = 0;
    /**
     * Inclusive track range of the current camera group, set by changeMovieByTrack from a
     * trackList row; a swipe starts a track task only when maxTrack is above minTrack.
     */
    private int minTrack = 1;
    private int maxTrack = 1;
    /**
     * Last target in ms pushed to players by syncCurrentPos, gotoMarker or a vertical drag.
     */
    private int currentPos = 0;


    /**
     * Rows indexed by camera group: columns 0 and 1 bound the tracks used with the live file,
     * columns 2 and 3 (each minus 2) those used with an event file.
     */
    private ArrayList<int[]> trackList;
    /**
     * Last positive position stored by tickAction or syncCurrentPos.
     */
    int liveCurrentPos = 0;
    /**
     * Duration in ms of the first player to finish preparing; -1 or 0 means not yet known.
     * Vertical drags cannot seek past it.
     */
    private int mainDuration = 0;
    /**
     * Shared by the TextureView and SurfaceHolder callbacks; only an exact count of 3 triggers
     * initSurface.
     */
    private int preparedSurfaceCount = 0;
    /**
     * Counts prepare callbacks across slots; re-initialisation starts it at 1 so that slot 0's
     * prepare alone reaches the threshold of 2 in AsyncInitMediaPlayer.
     */
    private int preparedPlayerCount = 0;

    /**
     * True from ACTION_DOWN until ACTION_UP or until a move leaves the view's bounds; moves are
     * ignored while false.
     */
    private boolean dragStart = false;
    /**
     * Per-view flag set by the surface listener the first time a frame arrives.
     */
    boolean[] surfaceTextureUpdated = {false, false, false, false, false, false, false, false, false, false, false};
    /**
     * Per-view flag set by the surface listener when that view's surface becomes available.
     */
    boolean[] surfaceTextureAvailable = {false, false, false, false, false, false, false, false, false, false, false};
    /**
     * In event mode a marker is replayed: ground players seek to the marker time and tickAction
     * pauses them about ten seconds later.
     */
    private boolean bEventMode = false;
    /**
     * Set when the user pauses during event mode, so the next play resumes in place instead of
     * seeking back to the marker.
     */
    private boolean isbEventModePause = false;
    /**
     * Which marker, 1 to 3, event mode is replaying; 0 before any marker.
     */
    private int eventNo = 0;
    /**
     * Paused position captured at ACTION_DOWN; a track change while paused seeks back to it, and
     * -1 means the player was playing.
     */
    private int pausePos = -1;
    /**
     * Marker start times in ms within the live file; gotoMarker accepts a marker only once the
     * live reference has passed its time.
     */
    private int event1Time = 62000;
    private int event2Time = 202000;
    private int event3Time = 242000;
    /**
     * Ten seconds after each marker time; outside event mode the marker icons appear only from
     * these times on.
     */
    private int event1ViewTime = 72000;
    private int event2ViewTime = 212000;
    private int event3ViewTime = 252000;

    long timeSliceTime;

    //      변수 선언
    private CustomTextureView textureView;        // main
    private CustomTextureView smallTextureView;   //small
    private TextureView birdTextureView;   //birdView
    /**
     * Bounds of the main view captured at ACTION_DOWN; a move outside them ends the drag.
     */
    private Rect touchRect;
    /**
     * x1/y1 hold the previous move point and startX/startY the touch-down point: seeks use the
     * per-move step, track changes the total since touch-down.
     */
    private float x1, x2, startX;
    private float y1, y2, startY;

    private Button btn_textureview1;
    private Button btn_textureview2;
    private Button btn_textureview3;
    private Button btn_textureview4;
    private Button btn_textureview5;
    private Button btn_textureview8;

    private Button btn_textureview9;

    private RelativeLayout rlBirdViewGroup;

    private View vTextureview1;
    private View vTextureview2;
    private View vTextureview3;
    private View vTextureview4;
    private View vTextureview5;
    private View vTextureview6;
    private View vTextureview7;
    private View vTextureview8;
    private View vTextureview9;

    private RelativeLayout rlProgress2;
    private RelativeLayout rlProgressBar;
    private RelativeLayout rlMarkerThum1;
    private RelativeLayout rlMarkerThum2;
    private RelativeLayout rlMarkerThum3;
    private RelativeLayout rlProgress;
    protected CoordinatorLayout rlMainArea;

    private ImageView ivEvent1;
    private ImageView ivEvent2;
    private ImageView ivEvent3;

    private TextView tvDuration;

    private ImageView ivLive;
    private RelativeLayout rlTop;
    private RelativeLayout rlTexture;
    private SeekBar seekBar;
    private TextView tvCameraLogo;

    private ArrayList<TextureView> textureViewList;
    private ArrayList<Button> positionButtonList;
    private ImageButton btnMoreInformation;
    ImageButton btnMoreCameras;
    private RelativeLayout rlMainTextureView;

    private RelativeLayout rlCameraTitle;
    private ImageView ivCameraImg;
    private TextView tvNYMR;
    private TextView tvNYMH;
    private TextView tvNYMScore8;

    private ImageView ivPlay;
    private ImageButton btnReplayImg1;
    private ImageButton btnReplayImg2;
    private ImageButton btnReplayImg3;
    private ImageButton btnReplayImg4;
    private ImageButton btnReplayImg5;
    private ImageButton btnReplayImg6;
    private ImageButton btnReplayImg7;
    private Button btnPlay;
    private Button btnBirdView;
    private RelativeLayout rlBirdView;
    private RelativeLayout rlBottomBg;
    private RelativeLayout rlInfo;

    /**
     * Event descriptions keyed by file path; only its size is read here, by getMainVideoPath.
     */
    private HashMap<String, ArrayList<FDVideoInfo>> videoList;
    /**
     * File paths with index 0 the live file and 1 to 7 the event files; currentVideoIdx indexes
     * it.
     */
    private ArrayList<String> videoListKeys;

    /**
     * Track info of the first player to finish preparing, stored together with mainDuration.
     */
    private MediaPlayer.TrackInfo[] ti;

    View content;
    Signboard signboard;

    private String mainPlayerDataSourcePath;  // media player 초기화용 - 메인 비디오 경로
    private DisplayManager displayManager;
    /**
     * Presentation-display view; play, pause, seek and track changes made here are repeated on it
     * while it exists.
     */
    private ExternalView externalView;
    // Runs the one-second refresh that tick posts.
    private final Handler tickHandler = new Handler();

    // Tablet/Phone 구분
    private boolean bIsTablet = true;

    // PagerIndicator
    private View vPagerCircle1;
    private View vPagerCircle2;

    /**
     * Selected info page; page 1 highlights the second pager circle, any other page the first.
     */
    private int mCurrentPosition = -1;

    /**
     * Posts tickAction to the UI thread every second, on top of the tick() loop.
     */
    Timer playInformationTimer;
    /**
     * Samples the live reference every 100 ms into playBackPosition, which rebuilt players seek to
     * once prepared.
     */
    Timer playBackPositionTimer;
    int playBackPosition;

    /**
     * Handler and runnable for the five-second bird view auto-hide; bHideBirdviewButton is true
     * while one is pending.
     */
    private Handler hideBirdviewButtonHandler = null;
    private Runnable hideBirdviewButtonRunnable = null;
    private boolean bHideBirdviewButton = false;
    /**
     * True while the phone info panel is shown in place of the bird view.
     */
    private boolean bVisibleInfoView = false;
    /**
     * True while the progress controls are shown; tickAction shows marker thumbnails only then.
     */
    private boolean bShownMediaController = false;

    // perrmission
    private static final int MULTIPLE_PERMISSIONS = 1;

    /**
     * Requested only on API level O_MR1 or later; onRequestPermissionsResult compares results
     * against this array by position.
     */
    private String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * startApp runs only on API level O_MR1 or later, and only here when the permission is already
     * granted; otherwise onRequestPermissionsResult starts it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Main View를 가져온다. (Root view)
        content = findViewById(android.R.id.content);
        signboard = new Signboard();
        signboard.setMainView(content);

        // Tablet/Phone 구분을 위한 값..
        bIsTablet = getResources().getBoolean(R.bool.isTablet);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if (checkPermissions()) {
                startApp();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The null check registers the display listener once across resumes; onDestroy unregisters it
     * and clears the field.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (displayManager == null) {
            displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            displayManager.registerDisplayListener(displayListener, null);
        }
    }


    /**
     * Releases players, stops the tick loop, releases the surfaces the players drew into, then
     * cancels both timers and the display listener.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        clearMedia();
        tickHandler.removeCallbacksAndMessages(null);
        releaseSurfaces();

        if (playInformationTimer != null) {
            playInformationTimer.cancel();
            playInformationTimer = null;
        }

        if (playBackPositionTimer != null) {
            playBackPositionTimer.cancel();
            playBackPositionTimer = null;
        }

        if (displayManager != null) {
            displayManager.unregisterDisplayListener(displayListener);
            displayManager = null;
        }

        super.onDestroy();
    }

    // Bird View Move
    private void goBirdViewMove(int i) {
        // In landscape the bird view group slides up by 1354 px into view; any other value slides
        // it back to a translation of 0.
        if (i==Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.layout_bird_view).animate()
                    .translationY(-1354);
            rlBirdView.setVisibility(View.VISIBLE);
            btnBirdView.setVisibility(View.GONE);

            // Restarts the five-second countdown that hides the bird view again.
            asynHideBirdViewButton();
        } else {
            findViewById(R.id.layout_bird_view).animate()
                    .translationY(0);
        }
    }

    /**
     * Elevation variant of goPhoneMoreInfo: raises the info panel by 0.1 instead of sliding the
     * bird view group away.
     */
    private void goPhoneMoreInfo2() {
        bVisibleInfoView = true;

        btnMoreInformation.setVisibility(View.GONE);
        btnBirdView.setVisibility(View.GONE);
        rlInfo.setElevation(0.1f);
    }

    /**
     * Counterpart of goPhoneMoreInfo2: drops the info panel back to elevation 0, shows the info
     * button, and restarts the bird view auto-hide.
     */
    public void goCameraMore2() {
        bVisibleInfoView = false;
        rlInfo.setElevation(0);
        btnMoreInformation.setVisibility(View.VISIBLE);
        btnBirdView.setVisibility(View.GONE);
        btnBirdView.setEnabled(true);
        asynHideBirdViewButton();
    }


    // Phone - Info more button
    void goPhoneMoreInfo() {
        // Marks the info panel as open; syncOrientation and hideBirdview read this flag to decide
        // which buttons to restore.
        bVisibleInfoView = true;

        btnMoreInformation.setVisibility(View.GONE);
        rlBirdView.setVisibility(View.GONE);
        btnBirdView.setVisibility(View.GONE);
        // Sliding down by the group's own height moves the bird view group out of sight;
        // goCameraMore slides it back to 0.
        View v = findViewById(R.id.layout_bird_view);
        v.animate()
        .translationY(v.getHeight());
        btnMoreCameras.setVisibility(View.VISIBLE);

        // Scroll plus exit-until-collapsed lets the toolbar collapse as the info content scrolls;
        // enableCollapse sets the same flags again and also unlocks the fragment's scrolling.
        CollapsingToolbarLayout abarLayout = findViewById(R.id.layout_collapsing_toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) abarLayout.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        abarLayout.setLayoutParams(params);

        enableCollapse();
    }


    // Phone - cameras button
    public void goCameraMore() {
        // Reverse of goPhoneMoreInfo: shows the bird view, restarts its auto-hide, slides the
        // group back and pins the toolbar.
        bVisibleInfoView = false;

        btnMoreInformation.setVisibility(View.VISIBLE);
        rlBirdView.setVisibility(View.VISIBLE);
        btnBirdView.setVisibility(View.GONE);
        btnBirdView.setEnabled(true);
        asynHideBirdViewButton();


        View v = findViewById(R.id.layout_bird_view);
        // bringToFront lifts the bird view group above the info content; clearing the listener
        // drops any listener left on this view's animator.
        v.bringToFront();
        v.animate()
                .translationY(0)
                .setListener(null);
        btnMoreCameras.setVisibility(View.GONE);

        disableCollapse();
    }

    /**
     * PhoneActivity - 스크롤 막아. collapse
     */
    private void disableCollapse() {
        // Scroll flags of 0 pin the collapsing toolbar; FirstFragment.getInstance() is
        // dereferenced directly, so the fragment must already exist.
        CollapsingToolbarLayout abarLayout = findViewById(R.id.layout_collapsing_toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) abarLayout.getLayoutParams();
        params.setScrollFlags(0);

        abarLayout.setLayoutParams(params);

        FirstFragment.getInstance().disableScroll();
    }


    /**
     * PhoneActivity - 스크롤 허용. collapse
     */
    private void enableCollapse() {
        // Same flags as goPhoneMoreInfo sets, plus the fragment's own scrolling; needs the
        // fragment instance to exist.
        CollapsingToolbarLayout abarLayout = findViewById(R.id.layout_collapsing_toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) abarLayout.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        abarLayout.setLayoutParams(params);

        FirstFragment.getInstance().enableScroll();
    }


    /**
     * Releases the players from the last slot to the first, removing each as it goes, then drops
     * the list, so currentLivePosition and syncCurrentPos treat media as absent. Also runs on
     * screen-off.
     */
    private void clearMedia() {
        if ( mediaPlayerList != null && mediaPlayerList.size() > 0) {
            for (int i = mediaPlayerList.size() - 1; i >= 0; i--) {
                mediaPlayerList.get(i).reset();
                mediaPlayerList.get(i).release();
                mediaPlayerList.remove(i);
                if (DEBUG) Log.d(TAG, "remove:" + i);
            }
            mediaPlayerList.clear();
            mediaPlayerList = null;

            try {
                // clear를 바로해버리면 exception이 발생해.. 딜레이가 필요
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The external view is hidden and dismissed here as well, so screen-off and onDestroy also
        // close the presentation.
        if (externalView != null) {
            externalView.hide();
            externalView.dismiss();
            externalView = null;
        }
    }

    /**
     * Listens for screen off and on; only screen off acts, by calling clearMedia.
     */
    private void registReceiver() {
        registerReceiver(mReceiver, makeUpdateIntentFilter() );
    }

    /**
     * Screen-off releases all players and the external view; screen-on reaches an empty branch.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DEBUG) Log.d(TAG, "[BroadcastReceiver]action:" + action);

            if(action.equals(Intent.ACTION_SCREEN_OFF)) {
                clearMedia();
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            }
        }
    };

    /**
     * Builds the filter for the two screen-state broadcasts; static because it needs no activity
     * state.
     */
    private static IntentFilter makeUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        return intentFilter;
    }

    /**
     * Any added display reruns dualView, which acts only if a presentation display exists; removal
     * closes the external view; changes are ignored.
     */
    DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
            dualView();
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            if (externalView != null) {
                externalView.hide();
                externalView.dismiss();
                externalView = null;
            }
        }

        @Override
        public void onDisplayChanged(int displayId) {
        }
    };


    /**
     * Finishing on stop means the activity does not survive being sent to the background;
     * onDestroy then releases media and timers.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    /**
     * Returns true when every permission in the array is granted; otherwise asks only for the
     * missing ones under request code 1, sets bInstalling, and returns false.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p:permissions) {
            result = checkSelfPermission(p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {

            bInstalling = true;

            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * A denied permission, matched by position against the requested array, finishes the activity;
     * if all are granted startApp runs. An empty result array, as for a cancelled prompt, only
     * logs and leaves the screen without startApp.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS:
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++){
                        if (permissions[i].equals(this.permissions[i])) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                if (DEBUG) Log.d(TAG, "영상 재생을 위해 파일 접근 권한이 필요합니다." + i);
                                finish();
                                return;
                            }
                        }
                    }
                    if (DEBUG) Log.d(TAG, "권한 승인 완료");
                    startApp();
                } else {
                    if (DEBUG) Log.d(TAG, "영상 재생을 위해 파일 접근 권한이 필요합니다. -1");
                }
                break;
        }
    }

    /**
     * Re-lays out the screen for the new orientation; syncOrientation reads view fields that
     * startApp binds, so startApp must have run.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged .... ");

        int orientation = newConfig.orientation;
        syncOrientation(orientation);
    }

    /**
     * Applies hard-coded pixel sizes and margins per orientation and device type, and on phones
     * per file type, since the live file and event files use different camera-button layouts. Most
     * changes are made on the existing LayoutParams objects in place. Also sets
     * mainScreenResolutionX, which scales horizontal swipes.
     */
    void syncOrientation(int orientation) {

        RelativeLayout.LayoutParams paramsMarkerThum1 = (RelativeLayout.LayoutParams) rlMarkerThum1.getLayoutParams();
        RelativeLayout.LayoutParams paramsMarkerThum2 = (RelativeLayout.LayoutParams) rlMarkerThum2.getLayoutParams();
        RelativeLayout.LayoutParams paramsMarkerThum3 = (RelativeLayout.LayoutParams) rlMarkerThum3.getLayoutParams();

        RelativeLayout.LayoutParams paramsTextureView = (RelativeLayout.LayoutParams) rlMainTextureView.getLayoutParams();
        RelativeLayout.LayoutParams paramsSmallTextureView = (RelativeLayout.LayoutParams) smallTextureView.getLayoutParams();
        RelativeLayout.LayoutParams paramsBirdTextureView = (RelativeLayout.LayoutParams) birdTextureView.getLayoutParams();

        RelativeLayout.LayoutParams paramsButtonProgress = (RelativeLayout.LayoutParams) rlProgress.getLayoutParams();
        RelativeLayout.LayoutParams paramsButtonProgress2 = (RelativeLayout.LayoutParams) rlProgress2.getLayoutParams();
        RelativeLayout.LayoutParams paramBarProgress = (RelativeLayout.LayoutParams) rlProgressBar.getLayoutParams();
        RelativeLayout.LayoutParams paramsIvEvent1 = (RelativeLayout.LayoutParams) ivEvent1.getLayoutParams();
        RelativeLayout.LayoutParams paramsIvEvent2 = (RelativeLayout.LayoutParams) ivEvent2.getLayoutParams();
        RelativeLayout.LayoutParams paramsIvEvent3 = (RelativeLayout.LayoutParams) ivEvent3.getLayoutParams();
        RelativeLayout.LayoutParams paramsDuration = (RelativeLayout.LayoutParams) tvDuration.getLayoutParams();
        RelativeLayout.LayoutParams paramsLive = (RelativeLayout.LayoutParams) ivLive.getLayoutParams();

        FrameLayout.LayoutParams mainAreaParams = (FrameLayout.LayoutParams) rlMainArea.getLayoutParams();
        RelativeLayout.LayoutParams paramsBottomBg = (RelativeLayout.LayoutParams) rlBottomBg.getLayoutParams();

        RelativeLayout.LayoutParams textureView1Params = (RelativeLayout.LayoutParams) btn_textureview1.getLayoutParams();
        RelativeLayout.LayoutParams textureView2Params = (RelativeLayout.LayoutParams) btn_textureview2.getLayoutParams();
        RelativeLayout.LayoutParams textureView3Params = (RelativeLayout.LayoutParams) btn_textureview3.getLayoutParams();
        RelativeLayout.LayoutParams textureView4Params = (RelativeLayout.LayoutParams) btn_textureview4.getLayoutParams();
        RelativeLayout.LayoutParams textureView5Params = (RelativeLayout.LayoutParams) btn_textureview5.getLayoutParams();
        RelativeLayout.LayoutParams textureView8Params = (RelativeLayout.LayoutParams) btn_textureview8.getLayoutParams();
        RelativeLayout.LayoutParams textureView9Params = (RelativeLayout.LayoutParams) btn_textureview9.getLayoutParams();

        // Landscape hides the top bar; tablets only get a taller video area and new marker
        // offsets, while phones get the full layout below.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rlTop.setVisibility(View.GONE);

            RelativeLayout.LayoutParams paramsLayout = (RelativeLayout.LayoutParams) rlTexture.getLayoutParams();

            if (bIsTablet) {
                mainScreenResolutionX = 2560;
                paramsLayout.height = 1210;
                paramsMarkerThum1.setMarginStart(734);
                paramsMarkerThum2.setMarginStart(1229);
                paramsMarkerThum3.setMarginStart(1399);

                Log.d(TAG, "[onConfigurationChanged] ORIENTATION_LANDSCAPE-Tablet");
            } else {
                // On phones an open info panel is closed first through hideBirdview.
                if(bVisibleInfoView) {
                    hideBirdview();
                }

                // The phone's main area becomes 2152 by 1536 px, the portrait values swapped.
                mainScreenResolutionX = 2152;
                mainAreaParams.width = mainScreenResolutionX;
                mainAreaParams.height = 1536;

                paramsLayout.height = 1210;
                paramsLayout.setMargins(0, 163, 0, 0);

                paramsSmallTextureView.width = 650;
                paramsSmallTextureView.height = 365;

                // Progress
                paramsIvEvent1.setMarginStart(360);
                paramsMarkerThum1.setMargins(237, 0, 0, 157);
                paramsIvEvent2.setMarginStart(1090);
                paramsMarkerThum2.setMargins(965, 0, 0, 157);
                paramsIvEvent3.setMarginStart(1313);
                paramsMarkerThum3.setMargins(1185, 0, 0, 157);

                paramsButtonProgress.width = 2400;
                paramsButtonProgress.height = 739;
                paramsButtonProgress.setMargins(81,0,79,81);
                paramsButtonProgress2.width = 2400;
                rlProgress2.setBackgroundResource(R.drawable.p_progress_bar_bg2);

                paramBarProgress.width = 1700;

                paramsDuration.setMargins(0,0, 430, 0);
                paramsLive.setMargins(0,0,240,48);

                // In landscape the bird view group fills the coordinator and is padded inward,
                // instead of docking at the bottom with an 804 px height as in portrait.
                CoordinatorLayout.LayoutParams abLP = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
                View v = findViewById(R.id.layout_bird_view);
                v.setPadding(184, 237, 80, 237);
                v.setLayoutParams(abLP);

                // Info more
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goPhoneMoreInfo();
                    }
                }, 100);

                rlInfo.setVisibility(View.INVISIBLE);

                // Camera-button rectangles for the live file are 252 by 142 and for event files
                // 320 by 180; margins place each button's top-left corner.
                if (currentVideoIdx == 0) {
                    textureView2Params.width = 252;
                    textureView2Params.height = 142;
                    textureView2Params.setMargins(944, 646, 0, 0);
                    textureView1Params.width = 252;
                    textureView1Params.height = 142;
                    textureView1Params.setMargins(944, 499, 0, 0);
                    textureView3Params.width = 252;
                    textureView3Params.height = 142;
                    textureView3Params.setMargins(1417, 499, 0, 0);

                    textureView9Params.width = 252;
                    textureView9Params.height = 142;
                    textureView9Params.setMargins(1268, 352, 0, 0);
                    textureView4Params.width = 252;
                    textureView4Params.height = 142;
                    textureView4Params.setMargins(944, 352, 0, 0);

                    textureView8Params.width = 252;
                    textureView8Params.height = 142;
                    textureView8Params.setMargins(610, 352, 0, 0);
                    textureView5Params.width = 252;
                    textureView5Params.height = 142;
                    textureView5Params.setMargins(460, 499, 0, 0);
                } else {
                    textureView2Params.width = 320;
                    textureView2Params.height = 180;
                    textureView2Params.setMargins(1120, 890, 0, 0);
                    textureView1Params.width = 320;
                    textureView1Params.height = 180;
                    textureView1Params.setMargins(1040, 657, 0, 0);
                    textureView3Params.width = 320;
                    textureView3Params.height = 180;
                    textureView3Params.setMargins(1840, 657, 0, 0);

                    textureView9Params.width = 320;
                    textureView9Params.height = 180;
                    textureView9Params.setMargins(1560, 447, 0, 0);
                    textureView4Params.width = 320;
                    textureView4Params.height = 180;
                    textureView4Params.setMargins(1000, 517, 0, 0);

                    textureView8Params.width = 320;
                    textureView8Params.height = 180;
                    textureView8Params.setMargins(520, 447, 0, 0);
                    textureView5Params.width = 320;
                    textureView5Params.height = 180;
                    textureView5Params.setMargins(240, 657, 0, 0);
                }
                Log.d(TAG, "[onConfigurationChanged] ORIENTATION_LANDSCAPE-Phone");
            }
        } else {
            // Portrait restores the top bar; tablets again only change the marker offsets and a
            // 900 px video area.
            rlTop.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams paramsLayout = (RelativeLayout.LayoutParams) rlTexture.getLayoutParams();

            if (bIsTablet) {
                mainScreenResolutionX = 1600;
                paramsLayout.height = 900;
                paramsMarkerThum1.setMarginStart(254);
                paramsMarkerThum2.setMarginStart(749);
                paramsMarkerThum3.setMarginStart(899);

                Log.d(TAG, "[onConfigurationChanged] ORIENTATION_PORTRAIT-Tablet");
            } else {
                if(bVisibleInfoView) {
                    hideBirdview();
                }

                mainScreenResolutionX = 1536;
                mainAreaParams.width = mainScreenResolutionX;
                mainAreaParams.height = 2152;

                paramsLayout.height = 864;
                paramsLayout.setMargins(0, 0, 0, 0);

                paramsSmallTextureView.width = 479;
                paramsSmallTextureView.height = 269;

                // Progress
                paramsIvEvent1.setMarginStart(210);
                paramsMarkerThum1.setMargins(38, 0, 0, 112);
                paramsIvEvent2.setMarginStart(595);
                paramsMarkerThum2.setMargins(423, 0, 0, 112);
                paramsIvEvent3.setMarginStart(710);
                paramsMarkerThum3.setMargins(535, 0, 0, 112);

                paramsButtonProgress.width = 1375;
                paramsButtonProgress.height = 473;
                paramsButtonProgress.setMargins(32,0,33,32);
                paramsButtonProgress2.width = 1375;
                rlProgress2.setBackgroundResource(R.drawable.p_progress_bar_bg);
                paramBarProgress.width = 1000;

                paramsDuration.setMargins(0,0, 204, 0);
                paramsLive.setMargins(0, 0, 49, 48);

                // Portrait docks the bird view group to the bottom at a fixed 804 px height, with
                // side padding, and makes it clickable.
                CoordinatorLayout.LayoutParams abLP = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, 804);
                abLP.gravity = Gravity.BOTTOM;
                View v = findViewById(R.id.layout_bird_view);
                v.setClickable(true);
                v.setPadding(160, 60, 160, 60);
                v.setLayoutParams(abLP);

                // Info more
                rlInfo.setVisibility(View.VISIBLE);

                if (currentVideoIdx == 0) {
                    textureView2Params.width = 161;
                    textureView2Params.height = 91;
                    textureView2Params.setMargins(609, 415, 0, 0);
                    textureView1Params.width = 161;
                    textureView1Params.height = 91;
                    textureView1Params.setMargins(609, 317, 0, 0);
                    textureView3Params.width = 161;
                    textureView3Params.height = 91;
                    textureView3Params.setMargins(913, 317, 0, 0);

                    textureView9Params.width = 161;
                    textureView9Params.height = 91;
                    textureView9Params.setMargins(780, 220, 0, 0);
                    textureView4Params.width = 161;
                    textureView4Params.height = 91;
                    textureView4Params.setMargins(609, 220, 0, 0);

                    textureView8Params.width = 161;
                    textureView8Params.height = 91;
                    textureView8Params.setMargins(416, 220, 0, 0);
                    textureView5Params.width = 161;
                    textureView5Params.height = 91;
                    textureView5Params.setMargins(296, 317, 0, 0);
                } else {
                    // Only event files in portrait re-anchor the bottom background below the video
                    // area and give the bird view a fixed 810 px height.
                    paramsBottomBg.width = 1440;
                    paramsBottomBg.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    paramsBottomBg.setMargins(0,0,0,0);
                    paramsBottomBg.addRule(RelativeLayout.BELOW, R.id.rlTexture);

                    paramsBirdTextureView.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    paramsBirdTextureView.height = 810;
                    paramsBirdTextureView.setMargins(0,0,0,0);

                    rlInfo.setVisibility(View.VISIBLE);

                    textureView2Params.width = 192;
                    textureView2Params.height = 108;
                    textureView2Params.setMargins(672, 534, 0, 0);
                    textureView1Params.width = 192;
                    textureView1Params.height = 108;
                    textureView1Params.setMargins(624, 394, 0, 0);

                    textureView3Params.width = 192;
                    textureView3Params.height = 108;
                    textureView3Params.setMargins(1104, 394, 0, 0);
                    textureView9Params.width = 192;
                    textureView9Params.height = 108;
                    textureView9Params.setMargins(936, 268, 0, 0);

                    textureView4Params.width = 192;
                    textureView4Params.height = 108;
                    textureView4Params.setMargins(600, 310, 0, 0);
                    textureView8Params.width = 192;
                    textureView8Params.height = 108;
                    textureView8Params.setMargins(312, 268, 0, 0);

                    textureView5Params.width = 192;
                    textureView5Params.height = 108;
                    textureView5Params.setMargins(144, 394, 0, 0);
                }
                // The info button stays hidden while the info panel is already open.
                if (!bVisibleInfoView) {
                    btnMoreInformation.setVisibility(View.VISIBLE);
                } else {
                    btnMoreInformation.setVisibility(View.INVISIBLE);
                }

                Log.d(TAG, "[onConfigurationChanged] ORIENTATION_PORTRAIT-Phone");
            }
        }
    }

    /**
     *  보조 화면(Presentation)이 연결되어 있으면 ExternalView를 띄운다.
     */
    private void dualView() {
        // Uses only the first presentation display; an existing ExternalView is reused, so a
        // second added display only shows it again.
        DisplayManager mDM = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        if (mDM != null) {
            Display[] presentationDisplays = mDM.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
            if (presentationDisplays.length > 0) {
                Display targetDisplay = presentationDisplays[0]; // 보조 화면이 하나라고 가정

                Log.d(TAG, "Service using display:" + targetDisplay.getName());

                if (externalView == null) {
                    externalView = new ExternalView(this, targetDisplay);
                }
                externalView.show();
            }
        }
    }

    /**
     * Defaults lazily to the first key, the live file; returns null before loadMetadata fills
     * videoList.
     */
    public String getMainVideoPath() {
        if (videoList != null && videoList.size() > 0) {
            if (mainPlayerDataSourcePath == null) {
                mainPlayerDataSourcePath = videoListKeys.get(0);
            }
            return mainPlayerDataSourcePath;
        } else {
            return null;
        }
    }

    public int getCurrentPos() {
        return currentPos;
    }

    /**
     * Null while players are re-initialising, from initMediaPlayer until changeMovieByTrack picks
     * slot 0 again.
     */
    public CustomMediaPlayer getMainMediaPlayer() {
        return mainMediaPlayer;
    }

    public ArrayList<int[]> getTrackList() {
        return trackList;
    }

    public int getCurrentTrack() {
        return currentTrack;
    }

    public CustomTextureView getTextureView() {
        return textureView;
    }

    /**
     * Binds views and listeners, loads the fixed metadata, starts the refresh loops and registers
     * the screen receiver; each call creates new timers and registrations, so it is meant to run
     * once.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void startApp() {
        //      View 인스턴스 생성
        rlTop = findViewById(R.id.rlTop);
        rlTexture = findViewById(R.id.rlTexture);
        smallTextureView = findViewById(R.id.id_textureview_small);
        birdTextureView = findViewById(R.id.id_textureview6);
        rlMainTextureView = (RelativeLayout) findViewById(R.id.rlMainTextureView);
        rlBirdViewGroup = (RelativeLayout) findViewById(R.id.rlBirdViewGroup);

        rlMainArea = findViewById(R.id.rlMainArea);

        rlBottomBg = findViewById(R.id.rlBottomBg);
        rlInfo = findViewById(R.id.rlInfo);

        btn_textureview1 = (Button) findViewById(R.id.btn_textureview1);
        btn_textureview2 = (Button) findViewById(R.id.btn_textureview2);
        btn_textureview3 = (Button) findViewById(R.id.btn_textureview3);
        btn_textureview4 = (Button) findViewById(R.id.btn_textureview4);
        btn_textureview5 = (Button) findViewById(R.id.btn_textureview5);
        btn_textureview8 = (Button) findViewById(R.id.btn_textureview8);
        btn_textureview9 = (Button) findViewById(R.id.btn_textureview9);

        rlProgress2 = (RelativeLayout) findViewById(R.id.rlProgress2);
        rlProgressBar = (RelativeLayout) findViewById(R.id.rlProgressBar);
        rlMarkerThum1 = (RelativeLayout) findViewById(R.id.rlMarkerThum1);

        // Touching a marker thumbnail jumps to that marker; returning false leaves the touch to
        // the view's other handling.
        rlMarkerThum1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gotoMarker(0);
                return false;
            }
        });
        rlMarkerThum2 = (RelativeLayout) findViewById(R.id.rlMarkerThum2);
        rlMarkerThum2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gotoMarker(1);
                return false;
            }
        });
        rlMarkerThum3 = (RelativeLayout) findViewById(R.id.rlMarkerThum3);
        rlMarkerThum3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gotoMarker(2);
                return false;
            }
        });

        ivEvent1 = findViewById(R.id.ivEvent1);
        ivEvent2 = findViewById(R.id.ivEvent2);
        ivEvent3 = findViewById(R.id.ivEvent3);
        rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);
        rlProgress.setVisibility(View.GONE);
        tvDuration = findViewById(R.id.tvDuration);
        ivLive = findViewById(R.id.ivLive);
        // The live icon leaves event mode and reapplies the current camera group, which resyncs to
        // the live reference; when already live it restarts the ground players and seeks main to
        // the live reference.
        ivLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bSmallScreenVisible) {
                    if (currentVideoIdx == 0) {
                        if (bEventMode) {
                            bEventMode = false;
                            changeMovieByTrack(positionIdx);
                            clearGroundSelection();
                        } else if (mainMediaPlayer != null) {
                            // While the live file is loading there is no main player yet; it
                            // starts on its own once prepared.
                            playAll();
                            mainMediaPlayer.seekTo(currentLivePosition());
                            // 미니비디오 - 라이브 눌렀을 때 플레이 버튼 표시
                            mediaPlay();
                        }
                    }
                }
            }
        });

        btnMoreInformation = (ImageButton) findViewById(R.id.btnMoreInformation);
        btnMoreInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPhoneMoreInfo();
            }
        });

        rlBirdView = (RelativeLayout) findViewById(R.id.rlBirdView);
        rlBirdView.setVisibility(View.VISIBLE);
        btnBirdView = (Button) findViewById(R.id.btnBirdView);
        btnBirdView.setVisibility(View.GONE);
        // Showing the bird view also restarts its five-second auto-hide.
        btnBirdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlBirdView.setVisibility(View.VISIBLE);
                btnBirdView.setVisibility(View.GONE);
                asynHideBirdViewButton();
            }
        });

        // Applies the current orientation now that every view field it touches is bound.
        syncOrientation(getResources().getConfiguration().orientation);

        vPagerCircle1 = findViewById(R.id.vPagerCircle1);
        vPagerCircle2 = findViewById(R.id.vPagerCircle2);

        // ViewPager옵션 조정
        vp = findViewById(R.id.vpInfo);
        InfoPagerAdapter pagerAdapter = new InfoPagerAdapter(getSupportFragmentManager());
        // Phones show a single info page; tablets keep the adapter's own page count.
        if (!bIsTablet) {
            pagerAdapter.setPagerCount(1);
        }
        vp.setAdapter(pagerAdapter);
        vp.setCurrentItem(0);

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d(TAG, "[onPageScrolled] position:"+ position );
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "[onPageSelected] position:"+ position);
                mCurrentPosition = position;
                if (mCurrentPosition == 1) {
                    vPagerCircle1.setBackgroundResource(R.drawable.pager_circle);
                    vPagerCircle2.setBackgroundResource(R.drawable.pager_circle_select);
                } else {
                    vPagerCircle1.setBackgroundResource(R.drawable.pager_circle_select);
                    vPagerCircle2.setBackgroundResource(R.drawable.pager_circle);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(TAG, "[onPageScrollStateChanged] state:"+ state + ", mCurrentPosition:"+ mCurrentPosition);
            }
        });

        ivCameraImg = (ImageView) findViewById(R.id.ivCameraImg);
        rlCameraTitle = (RelativeLayout) findViewById(R.id.rlCameraTitle);
        tvNYMR = (TextView) findViewById(R.id.tvNYMR);
        tvNYMH = (TextView) findViewById(R.id.tvNYMH);
        tvNYMScore8 = (TextView) findViewById(R.id.tvNYMScore8);
        ivPlay = (ImageView) findViewById(R.id.ivPlay);
        btnPlay = (Button) findViewById(R.id.btnPlay);
        // Pausing in event mode keeps the replay point; pausing live first snaps ground players to
        // the live reference. Play resyncs the same way unless it resumes an event-mode pause;
        // e.g. with slot 1 at 95000 ms, main and slot 2 seek to 95000.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainMediaPlayer != null) {
                    if (mainMediaPlayer.getState()== CustomMediaPlayer.EnumMediaState.Started) {
                        // 플레이 상태 일때
                        if (bEventMode) {
                            isbEventModePause = true;
                        } else {
                            syncCurrentPos(-1);
                        }

                        mediaPause();
                    } else {
                        // 정지 상태에서 플레이 눌렀을때

                        if (!bEventMode || !isbEventModePause) syncCurrentPos(-1);

                        mediaPlay();
                    }
                }
            }
        });

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Only for the live file, and only when the thumb is released within two steps of 22,
            // 68 or 81, does a seek bar drag jump to a marker; other releases do not seek.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (currentVideoIdx == 0) {
                    int p = seekBar.getProgress();
                    if (p >= 20 && p <= 24) {
                        gotoMarker(0);
                    } else if (p >= 66 && p <= 70) {
                        gotoMarker(1);
                    } else if (p >= 79 && p <= 83) {
                        gotoMarker(2);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

        });
        tvCameraLogo = (TextView) findViewById(R.id.tvCameraLogo);
        clearGroundSelection();

        // Multi-finger gestures go to the view's own zoom handling; single-finger drags pan a
        // zoomed view or, at scale 1, seek vertically and change track horizontally. Returning
        // true keeps the whole gesture in this listener.
        textureView = findViewById(R.id.id_textureview);
        textureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                if (event.getPointerCount() > 1) {
                    textureView.onTouch(v, event);

                    // Screen 멈춰있을 시 사용자의 pinch 조작 감지 후 화면 갱신을 위해서
                    // mainMediaPlayer의 play/pause 반복수행해야 함.
                    if (mainMediaPlayer != null) {
                        // getCurrentPosition(0) gives -1 while files load, which takes the
                        // start/pause branch without a seek.
                        int p = getCurrentPosition(0);
                        if (p > 0) {
                            if (mainMediaPlayer.getState() == CustomMediaPlayer.EnumMediaState.Started) {
                                mainMediaPlayer.pause();
                                mainMediaPlayer.start();
                                mainMediaPlayer.seekTo(p);
                            } else {
                                mainMediaPlayer.start();
                                mainMediaPlayer.seekTo(p);
                                mainMediaPlayer.pause();
                            }
                        } else {
                            mainMediaPlayer.start();
                            mainMediaPlayer.pause();
                        }
                    }
                } else if (event.getPointerCount() == 1) {
                    // Above scale 1 the drag goes to the view's own handler instead of seeking or
                    // switching tracks.
                    if (((CustomTextureView) v).getScaleFactor() > 1) {
                        textureView.onTouch(v, event);
                    } else {
                        // 세로 드래그는 재생 위치, 가로 드래그는 트랙 변경
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                // Bounds are in parent coordinates, so move points are offset by
                                // the view's left and top before the contains test.
                                touchRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                                dragStart = true;
                                // Only a paused player with a positive position records pausePos;
                                // a playing player sets it to -1, and a paused one at 0 keeps the
                                // old value.
                                if (mainMediaPlayer != null && mainMediaPlayer.getState() == CustomMediaPlayer.EnumMediaState.Paused) {
                                    int p = mainMediaPlayer.getCurrentPosition();
                                    if (p>0) {
                                        pausePos = p;
                                    }
                                } else {
                                    pausePos = -1;
                                }
                                x1 = event.getX();
                                y1 = event.getY();
                                startX = x1;
                                startY = y1;
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                // deltaY and deltaX measure from the DOWN point to the UP position.
                                float deltaY = event.getY() - startY;
                                float deltaX = event.getX() - startX;
                                if (DEBUG) Log.d(TAG, "[onTouch]ACTION_UP deltaY:"+deltaY + ", deltaX:" + deltaX);
                                // Reading back the selected video track makes the next swipe start
                                // from the track this one ended on, since AsyncSelectTrack does
                                // not update currentTrack.
                                try {
                                    // Before the players are prepared there is no main player.
                                    if (mainMediaPlayer != null) currentTrack = mainMediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO);
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }

                                // Movement under 10 px on both axes counts as a tap and toggles
                                // the progress controls.
                                if (Math.abs(deltaX) < 10 && Math.abs(deltaY) < 10){
                                    mediaControllerVisible();
                                }
                                dragStart = false;
                                break;
                            }
                            case MotionEvent.ACTION_MOVE:
                                int touchX = v.getLeft()+ (int)event.getX();
                                int touchY = v.getTop()+ (int)event.getY();

                                // Leaving the view's bounds ends the drag until the next
                                // ACTION_DOWN.
                                if (!touchRect.contains(touchX, touchY)) {
                                    dragStart = false;
                                    break;
                                }

                                if (dragStart) {
                                    y2 = event.getY();
                                    float deltaY = y2 - y1;

                                    x2 = event.getX();
                                    float deltaX = x2 - x1;

                                    // The dominant axis of this single move step decides between
                                    // seeking and switching tracks.
                                    if (Math.abs(deltaY) > Math.abs(deltaX)) {
                                        // 포지션 - VERTICAL
                                        if (!bPositionSelecting) {
                                            if (Math.abs(deltaY) > 0) {
                                                if (DEBUG) Log.d(TAG, "[onTouch]ACTION_MOVE deltaY:"+deltaY);
                                                // The vertical step in pixels is passed as
                                                // milliseconds, so a 40 px downward step moves main
                                                // 40 ms forward.
                                                new AsyncSelectPosition().execute((int) deltaY);
                                            }
                                        }
                                    } else {
                                        // 트랙 - HORIZONTAL
                                        if (!bTrackSelecting) {
                                            if (Math.abs(deltaX) > 0 && maxTrack - minTrack > 0) {
                                                // The offset is measured from touch-down over the
                                                // full screen width. Example: live group 5 spans
                                                // tracks 2 to 47 (46 tracks); a 500 px swipe on a
                                                // 1536 px width gives 500/1536 × 46 ≈ 14.97,
                                                // truncated to 14. An offset of 0 makes the task do
                                                // nothing.
                                                float quot = ((event.getX() - startX) / mainScreenResolutionX);
                                                int addTrackCnt = (int)((quot) * (maxTrack-minTrack+1));
                                                if (DEBUG) Log.d(TAG, "[onTouch]ACTION_MOVE addTrackCnt" + addTrackCnt + ", factor:" + quot);
                                                sDir = addTrackCnt;
                                                new AsyncSelectTrack().execute();
                                            }
                                        }
                                    }

                                    // Advancing the previous point makes each vertical seek a step
                                    // from the last move, not from touch-down.
                                    y1 = y2;
                                    x1 = x2;
                                }

                                break;

                            default:
                                break;
                        }
                    }
                }
                return true;
            }

        });

        // List order fixes the index, tag and surface slot: 0 main, 1 small, 2 bird view.
        textureViewList = new ArrayList<TextureView>();
        textureViewList.add(textureView);
        textureViewList.add(smallTextureView);
        textureViewList.add((TextureView) findViewById(R.id.id_textureview6));

        if (bIsTablet) {
            asynHideBirdViewButton();
        }
        // Button order maps to tags 3 to 9 below: buttons 8, 9, 1, 2, 3, 4 and 5 select trackList
        // rows 3 through 9.
        positionButtonList = new ArrayList<Button>();
        positionButtonList.add((Button) findViewById(R.id.btn_textureview8));
        positionButtonList.add((Button) findViewById(R.id.btn_textureview9));
        positionButtonList.add((Button) findViewById(R.id.btn_textureview1));
        positionButtonList.add((Button) findViewById(R.id.btn_textureview2));
        positionButtonList.add((Button) findViewById(R.id.btn_textureview3));
        positionButtonList.add((Button) findViewById(R.id.btn_textureview4));
        positionButtonList.add((Button) findViewById(R.id.btn_textureview5));

        int textureViewCount = textureViewList.size();
        // Indices 0 to 2 get surface listeners, 0 and 1 also click handlers, and 3 to 9 wire the
        // position buttons.
        for (int i = 0; i < 10; i++) {
            final int newI = i;
            if (i < textureViewCount) {
                textureViewList.get(i).setTag(i);
                textureViewList.get(i).setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        // Each available surface adds to the shared counter, and the third
                        // triggers initSurface.
                        preparedSurfaceCount++;

                        if (preparedSurfaceCount == 3) initSurface();

                        if (DEBUG) Log.d(TAG, "onSurfaceTexture - available:" + newI + " / " + Runtime.getRuntime().availableProcessors());

                        if (!surfaceTextureAvailable[newI]) {
                            surfaceTextureAvailable[newI] = true;
                        }
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                        if (!surfaceTextureUpdated[newI]) {
                            surfaceTextureUpdated[newI] = true;
                        }
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        // Returning false leaves releasing the SurfaceTexture to the app rather
                        // than the view.
                        return false;
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                    }
                });
            }
            if (i < 2) {
                textureViewList.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is the list index, so tapping the small view (tag 1) leaves
                        // event mode and applies group 1; for event files that returns to the live
                        // file.
                        int tagIdx = (int) v.getTag();
                        // small 비디오(i=1)를 눌렀을 때
                        if (tagIdx == 1) bEventMode = false;
                        if (DEBUG) Log.d(TAG, "[textureViewList] onClick i:"+tagIdx);
                        changeMovieByTrack(tagIdx);
                        playAll();
                    }
                });
            }
            if (i > 2 && i < 10) {
                // newJ maps indices 3 to 9 onto positions 0 to 6 of positionButtonList.
                final int newJ = i-3;
                positionButtonList.get(newJ).setTag(i);
                positionButtonList.get(newJ).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tagIdx = (int) v.getTag();
                        if (DEBUG) Log.d(TAG, "[positionButtonList] onClick i:"+tagIdx);
                        // The tag is the trackList row to apply; afterwards phones in landscape
                        // slide the bird view group back, and the auto-hide restarts.
                        changeMovieByTrack(tagIdx);
                        playAll();

                        // 포지션 버튼 누르면, 가로모드의 경우에는 BirdVIew를 가린다.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                                !bIsTablet) {
                            goBirdViewMove(Configuration.ORIENTATION_PORTRAIT);
                        }

                        asynHideBirdViewButton();
                    }
                });
            }
        }

        // loadMetadata must precede the direct initSurface call below, since initMediaPlayer reads
        // videoListKeys.
        loadMetadata();

        if (bInstalling) initSurface();
        // tick() and the one-second timer both run tickAction, so it runs twice per second.
        tick();
        playInformationTimer = new Timer();
        playInformationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer threads must not touch views, so each run posts to the UI thread through
                // the root view.
                final View view = findViewById(android.R.id.content);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        tickAction();
                    }
                });
            }
        }, 0, 1000);

        playBackPositionTimer = new Timer();
        playBackPositionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                final View view = findViewById(android.R.id.content);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // Keeps playBackPosition fresh for reInitPlayer and reInitPlayerByError.
                        playBackPosition = currentLivePosition();
                    }
                });
            }
        }, 0, 100);

        registReceiver();

        btnMoreCameras = (ImageButton) findViewById(R.id.btn_cameras);
        btnMoreCameras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goCameraMore();
            }
        });

        // Phones start with the toolbar pinned and the bird view shown, which then hides after
        // five seconds.
        disableCollapse();
        asynHideBirdViewButton();
    }




    /**
     * Each call cancels a pending hide and schedules a new one, so repeated calls push the hide
     * five seconds past the latest call.
     */
    private void asynHideBirdViewButton() {
        if(hideBirdviewButtonHandler == null) {
            hideBirdviewButtonHandler = new Handler();
        }
        if(bHideBirdviewButton) {
            if (hideBirdviewButtonRunnable != null) {
                hideBirdviewButtonHandler.removeCallbacks(hideBirdviewButtonRunnable);
            }
        }
        bHideBirdviewButton = true;
        hideBirdviewButtonRunnable = new Runnable() {
            @Override
            public void run() {
                hideBirdview();
            }
        };
        try {
            hideBirdviewButtonHandler.postDelayed(hideBirdviewButtonRunnable, 5000L);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            tick();
        } catch (RuntimeException e) {
            e.printStackTrace();
            tick();
        }
    }

    /**
     * Hides the bird view and shows the button that reopens it: always on tablets, and on phones
     * unless the info panel is open in portrait.
     */
    private void hideBirdview() {
        bHideBirdviewButton = false;
        rlBirdView.setVisibility(View.GONE);

        int orientation = getResources().getConfiguration().orientation;
        if (!bIsTablet && (!bVisibleInfoView || orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            btnBirdView.setVisibility(View.VISIBLE);
        } else if (bIsTablet) {
            btnBirdView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ignored until the live reference (slot 1) has passed the marker time; otherwise it sets the
     * seek bar, seeks ground players to the marker, shows the small view and starts the replay
     * through mediaPlay.
     */
    private void gotoMarker(int i) {
        if (i == 0) {
            if (currentLivePosition() > event1Time) {
                // Progress 22 is the centre of the 20 to 24 window that onStopTrackingTouch maps
                // back to this marker; 68 and 81 below do the same.
                seekBar.setProgress(22);
                currentPos = event1Time;
                syncCurrentPos(currentPos);
                smallScreenVisible(true);
                bEventMode = true;

                eventNo = 1;

                mediaPlay();
            }
        } else if (i == 1){
            if (currentLivePosition() > event2Time) {
                seekBar.setProgress(68);
                currentPos = event2Time;
                syncCurrentPos(currentPos);
                smallScreenVisible(true);
                bEventMode = true;

                eventNo = 2;

                mediaPlay();
            }
        } else if (i == 2){
            if (currentLivePosition() > event3Time) {
                seekBar.setProgress(81);
                currentPos = event3Time;
                syncCurrentPos(currentPos);
                smallScreenVisible(true);
                bEventMode = true;

                eventNo = 3;

                mediaPlay();
            }
        }
    }


    // metadata 값 올려주기
    protected void loadMetadata() {
        // 비디오 트랙 정보
        trackList = new ArrayList<int[]>();
        // Row index is the camera group given to changeMovieByTrack. Example: row 6 {48, 96, 53,
        // 102} allows tracks 48 to 96 in the live file and 51 to 100 in an event file.
        trackList.add(new int[] { 1, 1});
        trackList.add(new int[] { 1, 1});
        trackList.add(new int[] { 126, 126, 132, 132});
        trackList.add(new int[] { 128, 128, 134, 134});
        trackList.add(new int[] { 129, 129, 135, 135});
        trackList.add(new int[] {2, 47, 2, 52});
        trackList.add(new int[] {48, 96, 53, 102});
        trackList.add(new int[] {97, 105, 103, 112});
        trackList.add(new int[] {106, 115, 113, 121});
        trackList.add(new int[] {116, 125, 122, 131});
        trackList.add(new int[] {127, 127, 133, 133});


        // 사용할 비디오 소스 리스트
        videoListKeys = new ArrayList<String>();
        String path = Environment.getExternalStorageDirectory().getPath() + "/4DLive/live/HD.mp4";
        File file = new File(path);

        // If the live file is missing from primary storage, the second external files directory is
        // tried, unless that volume is not mounted (null). The path is used even if that file does
        // not exist either.
        if (file.exists() == false) {
            File[] apps = getExternalFilesDirs(null);
            if (apps.length > 1 && apps[1] != null) {      // 보조 저장소
                String secondPath = apps[1].getAbsolutePath();
                path = secondPath + "/4DLive/live/HD.mp4";
            } else {                        // 파일이 없음...
                alertMsg("재생 파일이 존재하지 않습니다");
            }
        }

        // Index 0 is the live file; changeVideo(0) and every currentVideoIdx == 0 check rely on
        // this order.
        videoListKeys.add(path);

        // Event files are looked up only on primary storage, with no fallback.
        videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/1.mp4");
        videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/2.mp4");
        videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/3.mp4");
        videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/4.mp4");
        videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/5.mp4");
        videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/6.mp4");
        videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/7.mp4");

        // Descriptions keyed by the same paths: the live file holds an overview entry plus three
        // events with start offsets, and each event file one entry.
        videoList = new HashMap<String, ArrayList<FDVideoInfo>>();
        ArrayList<FDVideoInfo> fdVideoInfo_list = new ArrayList<FDVideoInfo>();
        FDVideoInfo fdVideoInfo = new FDVideoInfo();
        fdVideoInfo.setEvent(EnumEventType.Live);
        fdVideoInfo.setInning(6);
        fdVideoInfo.setInningBottomTop(EnumInningBottomTop.All);
        fdVideoInfo.setStartTime(0);
        fdVideoInfo.setDuration(430);
        fdVideoInfo.setPlayer("ALL");
        fdVideoInfo.setHotSpot("Bird View");
        fdVideoInfo_list.add(fdVideoInfo);
        fdVideoInfo = new FDVideoInfo();

        // 0
        fdVideoInfo.setEvent(EnumEventType.Hit);
        fdVideoInfo.setInning(6);
        fdVideoInfo.setInningBottomTop(EnumInningBottomTop.Top);
        fdVideoInfo.setStartTime(49);
        fdVideoInfo.setDuration(5);
        fdVideoInfo.setPlayer("AZD, #44 Paul Goldschmidt");
        fdVideoInfo.setHotSpot("C");
        fdVideoInfo_list.add(fdVideoInfo);

        // 1
        fdVideoInfo = new FDVideoInfo();
        fdVideoInfo.setEvent(EnumEventType.Hit);
        fdVideoInfo.setInning(6);
        fdVideoInfo.setInningBottomTop(EnumInningBottomTop.Top);
        fdVideoInfo.setStartTime(297);
        fdVideoInfo.setDuration(5);
        fdVideoInfo.setPlayer("AZD, #13 Nick Ahmed");
        fdVideoInfo.setHotSpot("C");
        fdVideoInfo_list.add(fdVideoInfo);

        // 2
        fdVideoInfo = new FDVideoInfo();
        fdVideoInfo.setEvent(EnumEventType.HomeOut);
        fdVideoInfo.setInning(6);
        fdVideoInfo.setInningBottomTop(EnumInningBottomTop.Top);
        fdVideoInfo.setStartTime(359);
        fdVideoInfo.setDuration(5);
        fdVideoInfo.setPlayer("AZD, #44 Paul Goldschmidt");
        fdVideoInfo.setHotSpot("C");
        fdVideoInfo_list.add(fdVideoInfo);
        // The live file's list is keyed by whichever path was chosen above.
        videoList.put(videoListKeys.get(0),fdVideoInfo_list);

        // 1
        ArrayList<FDVideoInfo> fdVideoInfo_list_1 = new ArrayList<FDVideoInfo>();
        fdVideoInfo = new FDVideoInfo();
        fdVideoInfo.setEvent(EnumEventType.Hit);
        fdVideoInfo.setInning(1);
        fdVideoInfo.setInningBottomTop(EnumInningBottomTop.Bottom);
        fdVideoInfo.setStartTime(0);
        fdVideoInfo.setDuration(10);
        fdVideoInfo.setPlayer("SFG, #22 McCutchen");
        fdVideoInfo.setHotSpot("C");
        fdVideoInfo_list_1.add(fdVideoInfo);
        videoList.put(videoListKeys.get(1),fdVideoInfo_list_1);

        // 2
        ArrayList<FDVideoInfo> fdVideoInfo_list_2 = new ArrayList<FDVideoInfo>();
        fdVideoInfo = new FDVideoInfo();
        fdVideoInfo.setEvent(EnumEventType.DoublePlay);
        fdVideoInfo.setInning(1);
        fdVideoInfo.setInningBottomTop(EnumInningBottomTop.Bottom);
        fdVideoInfo.setStartTime(0);
        fdVideoInfo.setDuration(10);
        fdVideoInfo.setPlayer("AZD, #13 Nick Ahmed");
        fdVideoInfo.setHotSpot("C -> 2B -> 1B");
        fdVideoInfo_list_2.add(fdVideoInfo);
        videoList.put(videoListKeys.get(2),fdVideoInfo_list_2);

        // 3
        ArrayList<FDVideoInfo> fdVideoInfo_list_3 = new ArrayList<FDVideoInfo>();
        fdVideoInfo = new FDVideoInfo();
        fdVideoInfo.setEvent(EnumEventType.Hit);
        fdVideoInfo.setInning(2);
        fdVideoInfo.setInningBottomTop(EnumInningBottomTop.Top);
        fdVideoInfo.setStartTime(0);
        fdVideoInfo.setDuration(10);
        fdVideoInfo.setPlayer("AZD, #14 Eduardo Escobar");
        fdVideoInfo.setHotSpot("C");
        fdVideoInfo_list_3.add(fdVideoInfo);
        videoList.put(videoListKeys.get(3),fdVideoInfo_list_3);
        
        // 4
        ArrayList<FDVideoInfo> fdVideoInfo_list_4 = new ArrayList<FDVideoInfo>();
        fdVideoInfo = new FDVideoInfo();
        fdVideoInfo.setEvent(EnumEventType.StrikeOut);
        fdVideoInfo.setInning(2);
        fdVideoInfo.setInningBottomTop(EnumInningBottomTop.Top);
        fdVideoInfo.setStartTime(0);
        fdVideoInfo.setDuration(10);
        fdVideoInfo.setPlayer("SFG, #40 Madison Bumgarner");
        fdVideoInfo.setHotSpot("C");
        fdVideoInfo_list_4.add(fdVideoInfo);
        videoList.put(videoListKeys.get(4),fdVideoInfo_list_4);

        // 5
        ArrayList<FDVideoInfo> fdVideoInfo_list_5 = new ArrayList<FDVideoInfo>();
        fdVideoInfo = new FDVideoInfo();
        fdVideoInfo.setEvent(EnumEventType.DoublePlay);
        fdVideoInfo.setInning(2);
        fdVideoInfo.setInningBottomTop(EnumInningBottomTop.Bottom);
        fdVideoInfo.setStartTime(0);
        fdVideoInfo.setDuration(10);
        fdVideoInfo.setPlayer("AZD, #4 Ketel Marte");
        fdVideoInfo.setHotSpot("C -> 2B -> 1B ");
        fdVideoInfo_list_5.add(fdVideoInfo);
        videoList.put(videoListKeys.get(5),fdVideoInfo_list_5);

        // 6
        ArrayList<FDVideoInfo> fdVideoInfo_list_6 = new ArrayList<FDVideoInfo>();
        fdVideoInfo = new FDVideoInfo();
        fdVideoInfo.setEvent(EnumEventType.BatFlip);
        fdVideoInfo.setInning(3);
        fdVideoInfo.setInningBottomTop(EnumInningBottomTop.Bottom);
        fdVideoInfo.setStartTime(0);
        fdVideoInfo.setDuration(10);
        fdVideoInfo.setPlayer("SFG, #40 Madison Bumgarner");
        fdVideoInfo.setHotSpot("C");
        fdVideoInfo_list_6.add(fdVideoInfo);
        videoList.put(videoListKeys.get(6),fdVideoInfo_list_6);

        // 7
        ArrayList<FDVideoInfo> fdVideoInfo_list_7 = new ArrayList<FDVideoInfo>();
        fdVideoInfo = new FDVideoInfo();
        fdVideoInfo.setEvent(EnumEventType.SecondSliding);
        fdVideoInfo.setInning(3);
        fdVideoInfo.setInningBottomTop(EnumInningBottomTop.Bottom);
        fdVideoInfo.setStartTime(0);
        fdVideoInfo.setDuration(10);
        fdVideoInfo.setPlayer("SFG, #12 Joe Panik");
        fdVideoInfo.setHotSpot("2B");
        fdVideoInfo_list_7.add(fdVideoInfo);
        videoList.put(videoListKeys.get(7),fdVideoInfo_list_7);
    }

    /**
     * Self-rescheduling one-second UI refresh. Each run posts the next one, so the loop runs until
     * onDestroy removes it.
     */
    private void tick() {
        // A failed post retries at once by calling tick again.
        try {
            tickHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tickAction();
                    tick();
                }
            }, 1000);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            tick();
        } catch (RuntimeException e) {
            e.printStackTrace();
            tick();
        }
    }

    /**
     * Main player position in ms, or 0 before a main player is chosen; currentLivePosition reads
     * slot 1 instead.
     */
    public int getLivePosition() {
        if (mainMediaPlayer == null) {
            return 0;
        } else {
            return mainMediaPlayer.getCurrentPosition();
        }
    }

    /**
     * Refreshes marker icons, seek bar, time text and score views from player positions; the live
     * file uses a 302-second scale and marker windows, event files tenths of a second.
     */
    private void tickAction() {
        if (mainMediaPlayer != null) {

            if (currentVideoIdx == 0) {
                int p = mainMediaPlayer.getCurrentPosition();
                // Before the first marker nothing shows. In event mode an icon appears once its
                // marker time passes, otherwise only from its view time; thumbnails stay for five
                // seconds after and only while the controls are shown.
                if (p < event1Time) {
                    ivEvent1.setVisibility(View.GONE);
                    ivEvent2.setVisibility(View.GONE);
                    ivEvent3.setVisibility(View.GONE);
                    rlMarkerThum1.setVisibility(View.GONE);
                    rlMarkerThum2.setVisibility(View.GONE);
                    rlMarkerThum3.setVisibility(View.GONE);
                } else {
                    if (bEventMode) {
                        if (p > event1Time) {
                            ivEvent1.setVisibility(View.VISIBLE);
                            if (p > event1Time + 5000) {
                                rlMarkerThum1.setVisibility(View.GONE);
                            } else {
                                if (bShownMediaController) rlMarkerThum1.setVisibility(View.VISIBLE);
                            }
                        }

                        if (p > event2Time) {
                            ivEvent2.setVisibility(View.VISIBLE);
                            if (p > event2Time + 5000) {
                                rlMarkerThum2.setVisibility(View.GONE);
                            } else {
                                if (bShownMediaController) rlMarkerThum2.setVisibility(View.VISIBLE);
                            }
                        }

                        if (p > event3Time) {
                            ivEvent3.setVisibility(View.VISIBLE);
                            if (p > event3Time + 5000) {
                                rlMarkerThum3.setVisibility(View.GONE);
                            } else {
                                if (bShownMediaController) rlMarkerThum3.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (p > event1ViewTime) {
                            ivEvent1.setVisibility(View.VISIBLE);
                            if (p > event1ViewTime + 5000) {
                                rlMarkerThum1.setVisibility(View.GONE);
                            } else {
                                if (bShownMediaController) rlMarkerThum1.setVisibility(View.VISIBLE);
                            }
                        }

                        if (p > event2ViewTime) {
                            ivEvent2.setVisibility(View.VISIBLE);
                            if (p > event2ViewTime + 5000) {
                                rlMarkerThum2.setVisibility(View.GONE);
                            } else {
                                if (bShownMediaController) rlMarkerThum2.setVisibility(View.VISIBLE);
                            }
                        }

                        if (p > event3ViewTime) {
                            ivEvent3.setVisibility(View.VISIBLE);
                            if (p > event3ViewTime + 5000) {
                                rlMarkerThum3.setVisibility(View.GONE);
                            } else {
                                if (bShownMediaController) rlMarkerThum3.setVisibility(View.VISIBLE);
                            }
                        }

                    }


                }
                if (bEventMode) {
                    // Whole seconds of main. Example: replaying marker 2 from 202000 ms, the pause
                    // fires once the count passes 212, from 213000 ms, about eleven seconds in.
                    int i = (int) (mainMediaPlayer.getCurrentPosition() / 1000.f);
                    if (eventNo == 1 && i > 72) {
                        mediaPause();
                        if (DEBUG) Log.d(TAG, "eventMode - pause");
                    } else if (eventNo == 2 && i > 212) {
                        mediaPause();
                        if (DEBUG) Log.d(TAG, "eventMode - pause");
                    } else if (eventNo == 3 && i > 252) {
                        mediaPause();
                        if (DEBUG) Log.d(TAG, "eventMode - pause");
                    }
                    if (DEBUG) Log.d(TAG, "eventMode - eventNo:" + eventNo + ", i:" + i);

                    // 302초를 progress 100%로 환산
                    int i2 = (int) (i / 302.f * 100.f);
                    seekBar.setProgress(i2);
                    // Example: 151 s gives progress 50, minutes 2 and seconds 31, so the label
                    // reads 03:12:31 after the fixed 03:1 prefix.
                    int j = i % 60;
                    int mi = (int) Math.floor(i / 60);
                    String time = mi + ":" + (j < 10 ? ("0" + j) : j);
                    tvDuration.setText("03:1"+time);
                } else {
                    // Outside event mode the same 302-second scale uses the position read at the
                    // top.
                    int i = (int) (p / 1000.f);
                    seekBar.setProgress((int) (i / 302.f * 100.f));
                    int j = i % 60;
                    int mi = (int) Math.floor(i / 60);
                    String time = mi + ":" + (j < 10 ? ("0" + j) : j);
                    tvDuration.setText("03:1"+time);
                }
            } else {
                ivEvent1.setVisibility(View.GONE);
                ivEvent2.setVisibility(View.GONE);
                ivEvent3.setVisibility(View.GONE);
                rlMarkerThum1.setVisibility(View.GONE);
                rlMarkerThum2.setVisibility(View.GONE);
                rlMarkerThum3.setVisibility(View.GONE);

                int p = getCurrentPosition(0);
                if (p >= 0) {
                    // Event files count progress in tenths of a second: 4500 ms gives 45 and the
                    // label 00:00:04; progress reaches 100 at 10000 ms.
                    int i = (int) (p / 100.f);
                    seekBar.setProgress(i);
                    int j = i/10;
                    String time = (j<10?("00:00:0"+j):("00:00:"+j+""));
                    tvDuration.setText(time);
                }
            }

            // Argument 1 only skips the loading check; the value is still main's position, shown
            // in whole seconds on the signboard and info fragment. Non-positive positions stop
            // here.
            int p = getCurrentPosition(1);
            if (p <= 0) return;
            liveCurrentPos = p;
            int i = (int) (liveCurrentPos / 1000.f);
            signboard.setScoreBoard(i);

            FirstFragment.getInstance().drawInfoScore(i);
        } else {
            // With no main player the marker views are hidden; the catch covers view fields not
            // yet bound.
            try {
                ivEvent1.setVisibility(View.GONE);
                ivEvent2.setVisibility(View.GONE);
                ivEvent3.setVisibility(View.GONE);
                rlMarkerThum1.setVisibility(View.GONE);
                rlMarkerThum2.setVisibility(View.GONE);
                rlMarkerThum3.setVisibility(View.GONE);
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
    }

    // 비디오 변경 함수..(bird view/live)
    public void changeVideo(int pIdx) {
        // Switches to file pIdx (0 live, 1 to 7 events) and re-prepares through initMediaPlayer;
        // slot 1 is not reset there, so the live reference keeps running across the switch.
        clearGroundSelection();

        currentVideoIdx = pIdx;

        seekBar.setProgress(0);
        currentPos = 0;

        ivLive.setVisibility(View.GONE);
        if (pIdx == 0) {
            tvDuration.setText("-00:00:00");
            ivLive.setVisibility(View.VISIBLE);
        }

        initMediaPlayer();

        if (externalView != null) externalView.initMediaPlayer();
    }

    /**
     * Builds a new Surface over each of the three TextureViews in list order, then starts player
     * setup; each TextureView's SurfaceTexture must already exist.
     */
    private void initSurface() {
        releaseSurfaces();
        surfaceList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            surfaceList.add(new Surface(textureViewList.get(i).getSurfaceTexture()));
        }
        initMediaPlayer();
    }

    /**
     * Releases each Surface but keeps the list; initSurface replaces it right after.
     */
    private void releaseSurfaces() {
        if (surfaceList != null) {
            for(int i = 0; i < surfaceList.size(); i++) {
                surfaceList.get(i).release();
            }
        }
    }

    /**
     * The first call creates three players; later calls reset slots 0 and 2, keep slot 1, and set
     * both counters to 1. Only slots 0 and 1 are prepared here on the first call, and only slot 0
     * on later ones; slot 2 follows via initGroundMediaPlayer.
     */
    private void initMediaPlayer() {

        bEventMode = false;

        if (ivPlay != null) {
            if(bIsTablet) {
                ivPlay.setImageResource(R.drawable.pause);
            } else {
                ivPlay.setImageResource(R.drawable.p_pause);
            }
        }

        tickAction();


        // While a load is running the request is dropped with a toast, after event mode and the
        // play icon have already been reset.
        if (bLoadFile)  {
            alertMsg("영상 준비 중 입니다. 잠시만 기다려 주세요.");
            return;
        }

        if (mediaPlayerList != null && mediaPlayerList.size() > 0) {
            bFirst = false;
            preparedSurfaceCount = 1;
            preparedPlayerCount = 1;
            mainDuration = -1;
            mainMediaPlayer = null;
            smallScreenVisible(true);
            for (int i = 0; i < mediaPlayerList.size(); i++) {
                if (i != 1) {
                    mediaPlayerList.get(i).reset();
                }
            }
        } else {
            mediaPlayerList = new ArrayList<>();
            mediaPlayerList.add(new CustomMediaPlayer(MainActivity.this));
            mediaPlayerList.add(new CustomMediaPlayer(MainActivity.this));
            mediaPlayerList.add(new CustomMediaPlayer(MainActivity.this));
        }

        // The path is read from the list on each call, so currentVideoIdx must be set first, as
        // changeVideo does.
        mainPlayerDataSourcePath = videoListKeys.get(currentVideoIdx);
        if (!bFirst && externalView != null) externalView.initMediaPlayer();

        // Stays true until slot 2 finishes preparing or a setup step fails.
        bLoadFile = true;

        for (int i = 0; i < 2; i++) { // 0 - main, 1 - small
            if (i == 1 && !bFirst) { // 재초기화 시 small 플레이어는 그대로 재사용
                mediaplayerSafe[i] = true;
                continue;
            }

            if (DEBUG) Log.d(TAG, "[initMediaPlayer] i:" + i);

            mediaplayerSafe[i] = false;

            new AsyncInitMediaPlayer().execute(i);
        }
    }







    /**
     * With no player list the load flag is cleared so later loads are not blocked; otherwise slot
     * 2 is prepared in the background with the current file.
     */
    private void initGroundMediaPlayer(int startIdx) {
        if (mediaPlayerList == null || mediaPlayerList.size() == 0) {
            bLoadFile = false;
            return;
        }
        new AsyncInitGroundMediaPlayerFromBirdView().execute();
    }

    /**
     * Prepares three consecutive slots from startIdx and chains to the next batch as each
     * completes. Example: after slots 0 and 1 the count is 2; batch 2 to 4 reaches 5 and chains
     * batch 5 to 7, which reaches 8 and chains batch 8 to 10, ending at 11, when all prepared
     * players start.
     */
    @Deprecated
    public class AsyncInitGroundMediaPlayer extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            final int startIdx = params[0];
            if (startIdx == 8) {
                mediaPlayerList.get(2).release();
                mediaPlayerList.get(3).release();
                mediaPlayerList.get(4).release();
            }

            if (DEBUG) Log.d(TAG, "[initGroundMediaPlayer] startIdx:" + startIdx);

            for(int i=startIdx;i<startIdx+3;i++) {
                try {
                    mediaplayerSafe[i] = false;

                    mediaPlayerList.get(i).setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            CustomMediaPlayer cmp = (CustomMediaPlayer)mp;
                            cmp.setState(CustomMediaPlayer.EnumMediaState.Error);
                            return false;
                        }
                    });
                    mediaPlayerList.get(i).setDataSource(videoListKeys.get(currentVideoIdx));
                    mediaPlayerList.get(i).setLooping(true);

                    mediaPlayerList.get(i).setTag(i);
                    mediaPlayerList.get(i).prepareAsync();
                    mediaPlayerList.get(i).setSurface(surfaceList.get(i));
                    mediaPlayerList.get(i).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            CustomMediaPlayer cmp = (CustomMediaPlayer)mp;
                            cmp.setState(CustomMediaPlayer.EnumMediaState.Prepared);

                            preparedPlayerCount++;
                            int tag = cmp.getTag();

                            if (DEBUG) Log.d(TAG, "onSurfaceTexture - onPrepared tag:" + tag + " / " + preparedPlayerCount);
                            try {
                                if (currentVideoIdx != 0) {
                                    // For event files this variant uses column 0 minus 2 as the
                                    // track.
                                    mp.selectTrack(trackList.get(tag)[0] -2);
                                } else {
                                    mp.selectTrack(trackList.get(tag)[0]);
                                }

                                if ( mainDuration == -1 || mainDuration == 0) {
                                    mainDuration = mp.getDuration();
                                    ti = mp.getTrackInfo();
                                }


                                if (tag == 2 || tag == 3 || tag == 4) {
                                    mp.start();
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (startIdx < 6 && preparedPlayerCount == startIdx + 3)  {
                                            Log.d(TAG, "[onPrepared] new startIdx:"+(startIdx+3));
                                            initGroundMediaPlayer(startIdx+3);
                                        } else if (preparedPlayerCount == 11) {
                                            bLoadFile = false;

                                            for (int j = 0; j < mediaPlayerList.size(); j++) {
                                                if (DEBUG) Log.d(TAG, "i:" + mediaPlayerList.get(j).getState());
                                                if (mediaPlayerList.get(j) != null && mediaPlayerList.get(j).getState() == CustomMediaPlayer.EnumMediaState.Prepared) {
                                                    if (j == 1) {
                                                        mediaPlayerList.get(j).seekTo(6000);
                                                    }
                                                    mediaPlayerList.get(j).start();
                                                }
                                            }

                                            if (!bFirst) {
                                                if (currentVideoIdx != 0) {
                                                    changeMovieByTrack(5);
                                                } else {
                                                    changeMovieByTrack(0);
                                                }
                                            }
                                        }
                                    }
                                });

                                mediaplayerSafe[tag] = true;
                            } catch (IllegalStateException e) {
                                bLoadFile = false;
                                e.printStackTrace();
                            } catch (RuntimeException e) {
                                bLoadFile = false;
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (IOException e) {
                    bLoadFile = false;
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    bLoadFile = false;
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Prepares slot 2, the bird view, with the current file on a background thread; its prepare
     * callback picks the bird view track, starts it and then, on the UI thread, ends the load.
     */
    public class AsyncInitGroundMediaPlayerFromBirdView extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            if (DEBUG) Log.d(TAG, "[AsyncInitGroundMediaPlayerFromBirdView] i:" + 2);

            try {
                mediaplayerSafe[2] = false;

                // The shared listeners rebuild this player on an error or when its video stops
                // rendering.
                mediaPlayerList.get(2).setOnErrorListener(errorListener);
                mediaPlayerList.get(2).setOnInfoListener(infoListener);
                mediaPlayerList.get(2).setDataSource(videoListKeys.get(currentVideoIdx));
                mediaPlayerList.get(2).setLooping(true);

                mediaPlayerList.get(2).setTag(2);
                mediaPlayerList.get(2).prepareAsync();
                mediaPlayerList.get(2).setSurface(surfaceList.get(2));
                mediaPlayerList.get(2).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        CustomMediaPlayer cmp = (CustomMediaPlayer)mp;
                        cmp.setState(CustomMediaPlayer.EnumMediaState.Prepared);

                        preparedPlayerCount++;
                        int tag = cmp.getTag();

                        if (DEBUG) Log.d(TAG, "onSurfaceTexture - onPrepared tag:" + tag + " / " + preparedPlayerCount);
                        try {
                            if (currentVideoIdx != 0) {
                                // Row 2 is {126, 126, 132, 132}: track 126 for the live file, 132
                                // − 2 = 130 for an event file.
                                mp.selectTrack(trackList.get(tag)[2] - 2);
                            } else {
                                mp.selectTrack(trackList.get(tag)[0]);
                            }

                            if ( mainDuration == -1 || mainDuration == 0) {
                                mainDuration = mp.getDuration();
                                ti = mp.getTrackInfo();
                            }

                            mp.start();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bLoadFile = false;

                                    // Every player whose state reads Prepared is started; slot 1
                                    // is first seeked to 6000 ms.
                                    for (int i = 0; i < mediaPlayerList.size(); i++) {
                                        if (DEBUG) Log.d(TAG, "i:" + mediaPlayerList.get(i).getState());
                                        if (mediaPlayerList.get(i) != null && mediaPlayerList.get(i).getState() == CustomMediaPlayer.EnumMediaState.Prepared) {
                                            if (i == 1) {
                                                mediaPlayerList.get(i).seekTo(6000);
                                            }
                                            mediaPlayerList.get(i).start();
                                        }
                                    }

                                    // After a re-initialisation the main view returns to group 5
                                    // for event files or group 0 for the live file; on first
                                    // launch the group from the earlier changeMovieByTrack(0)
                                    // stays.
                                    if (!bFirst) {
                                        if (currentVideoIdx != 0) {
                                            changeMovieByTrack(5);
                                        } else {
                                            changeMovieByTrack(0);
                                        }
                                    }
                                }
                            });

                            mediaplayerSafe[tag] = true;
                        } catch (IllegalStateException e) {
                            bLoadFile = false;
                            e.printStackTrace();
                        } catch (RuntimeException e) {
                            bLoadFile = false;
                            e.printStackTrace();
                        }
                    }
                });
            } catch (IOException e) {
                bLoadFile = false;
                e.printStackTrace();
            } catch (IllegalStateException e) {
                bLoadFile = false;
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Switches the main view to camera group idx: track range from trackList, label, which view is
     * in front, resync outside event mode, then either consumes bInit to start the bird view
     * prepare or selects the track and plays. For event files, group 1 returns to the live file
     * instead.
     */
    private void changeMovieByTrack(int idx) {
        textureView.setScaleFactor(1);

        // With no main player, as after re-initialisation, slot 0 becomes main and position
        // restarts at 0; both branches pick slot 0.
        if (mainMediaPlayer == null) {
            currentPos = 0;
            if (currentVideoIdx == 0) {
                mainMediaPlayer = mediaPlayerList.get(0);
            } else {
                mainMediaPlayer = mediaPlayerList.get(0);
            }
        }

        positionIdx = idx;

        tickAction();

        if (currentVideoIdx == 0) {
            // Example: live group 7 ({97, 105, ...}) gives minTrack 97, maxTrack 105 and
            // currentTrack 97.
            minTrack = trackList.get(idx)[0];
            maxTrack = trackList.get(idx)[1];
            currentTrack = trackList.get(idx)[0];
        } else {
            if (idx == 1) {
                changeVideo(0);
                return;
            }
            // For event files the range comes from columns 2/3 minus 2. Example: idx 5 ({..,
            // .., 2, 52}) gives minTrack 0, maxTrack 50, currentTrack 0.
            minTrack = trackList.get(idx)[2] - 2;
            maxTrack = trackList.get(idx)[3] - 2;
            currentTrack = trackList.get(idx)[2] - 2;
        }

        if (DEBUG) Log.d(TAG, "[changeMovieByTrack] maxTrack:" + maxTrack + ", minTrack:" + minTrack + ", positionIdx:" + positionIdx);

        // Groups 0 and 1 use track 0 whatever their row says; for the live file the small view
        // goes behind the main one, for event files it stays on top.
        if (idx == 0 || idx ==1) {
            currentTrack = 0;
            if (currentVideoIdx == 0) {
                smallScreenVisible(false);
            } else {
                smallScreenVisible(true);
            }
            tvCameraLogo.setText("Broadcast");
            ivCameraImg.setVisibility(View.INVISIBLE);
        } else {
            smallScreenVisible(true);
            if (DEBUG) Log.d(TAG, "idx:" + idx);
            // Groups 5 to 9 show the camera image next to their name; groups 2, 3, 4 and 10 hide
            // it.
            if (idx == 2) {
                tvCameraLogo.setText("Bird view");
                ivCameraImg.setVisibility(View.INVISIBLE);
            } else if (idx == 3) {
                tvCameraLogo.setText("Second - Third");
                ivCameraImg.setVisibility(View.INVISIBLE);
            } else if (idx == 4) {
                tvCameraLogo.setText("First - Second");
                ivCameraImg.setVisibility(View.INVISIBLE);
            } else if (idx == 5) {
                tvCameraLogo.setText("Pitcher");
                ivCameraImg.setVisibility(View.VISIBLE);
            } else if (idx == 6) {
                tvCameraLogo.setText("Hitter");
                ivCameraImg.setVisibility(View.VISIBLE);
            } else if (idx == 7) {
                tvCameraLogo.setText("First base");
                ivCameraImg.setVisibility(View.VISIBLE);
            } else if (idx == 8) {
                tvCameraLogo.setText("Second base");
                ivCameraImg.setVisibility(View.VISIBLE);
            } else if (idx == 9) {
                tvCameraLogo.setText("Third base");
                ivCameraImg.setVisibility(View.VISIBLE);
            } else if (idx == 10) {
                tvCameraLogo.setText("Pitcher Hitter");
                ivCameraImg.setVisibility(View.INVISIBLE);
            }
        }
        if (DEBUG) Log.d(TAG, "[changeMovieByTrack] idx:" + idx);

        try {
            // Outside event mode ground players first snap to the live reference, or for event
            // files to main's own position.
            if (!bEventMode) syncCurrentPos(-1);

            // Consuming bInit here starts the bird view prepare and skips track selection this
            // time.
            if (bInit) {
                bInit = false;
                // For event files after the first launch, AsyncInitMediaPlayer already started the
                // bird view prepare, so it is not repeated.
                if (bFirst || currentVideoIdx == 0) initGroundMediaPlayer(2);
            } else {
                // Otherwise the track is selected on main, playback starts, and the external view
                // gets the same track.
                mainMediaPlayer.selectTrack(currentTrack);
                mediaPlay();

                if (externalView != null) {
                    externalView.changeTrack(currentTrack);
                    externalView.mediaPlay();
                }
            }
        } catch (IllegalStateException e) {
            bLoadFile = false;
            e.printStackTrace();
        } catch (RuntimeException e) {
            bLoadFile = false;
            e.printStackTrace();
        }
    }

    /**
     * Acts only when main is Started. For the live file in event mode every prepared ground player
     * except slot 1 pauses as well; in all other cases only main pauses, so slot 1 keeps running
     * as the live reference.
     */
    private void mediaPause() {
        if (mainMediaPlayer.getState() == CustomMediaPlayer.EnumMediaState.Started) {
            if (currentVideoIdx == 0) {
                if (bEventMode) {
                    for(int i = 0; i<mediaPlayerList.size(); i++) {
                        if (i != 1 && mediaPlayerList.get(i) != null && mediaplayerSafe[i]) {
                            mediaPlayerList.get(i).pause();
                        }
                    }
                }
                mainMediaPlayer.pause();
                if (externalView != null) externalView.mediaPause();
                if(bIsTablet) {
                    ivPlay.setImageResource(R.drawable.play);
                } else {
                    ivPlay.setImageResource(R.drawable.p_play);
                }
            } else {
                mainMediaPlayer.pause();
                if (externalView != null) externalView.mediaPause();
                if(bIsTablet) {
                    ivPlay.setImageResource(R.drawable.play);
                } else {
                    ivPlay.setImageResource(R.drawable.p_play);
                }
            }
        }
    }

    /**
     * Acts only when main is not Started and needs a non-null mainMediaPlayer. Resuming an event
     * pause restarts ground players in place; a fresh replay seeks main and every prepared ground
     * player except slot 1 to the marker time; otherwise only main starts.
     */
    private void mediaPlay() {
        if (mainMediaPlayer.getState() != CustomMediaPlayer.EnumMediaState.Started) {
            if (bEventMode) {
                if (isbEventModePause) {
                    isbEventModePause = false;
                    playAll();
                    if (externalView != null) externalView.mediaPlay();
                } else {
                    // seekPos stays at the first marker time when eventNo is not 1 to 3.
                    int seekPos = event1Time;
                    if (eventNo == 1) {
                        mainMediaPlayer.seekTo(event1Time);
                        seekPos = event1Time;
                    } else if (eventNo == 2) {
                        mainMediaPlayer.seekTo(event2Time);
                        seekPos = event2Time;
                    } else if (eventNo == 3) {
                        mainMediaPlayer.seekTo(event3Time);
                        seekPos = event3Time;
                    }
                    for(int i = 0; i<mediaPlayerList.size(); i++) {
                        if (i != 1 && mediaPlayerList.get(i) != null && mediaplayerSafe[i]) {
                            mediaPlayerList.get(i).seekTo(seekPos);
                            if (mediaPlayerList.get(i).getState() != CustomMediaPlayer.EnumMediaState.Started) mediaPlayerList.get(i).start();
                        }
                    }
                    if (externalView != null) {
                        externalView.syncCurrentPos(seekPos);
                        externalView.mediaPlay();
                    }
                }
            } else {

            mainMediaPlayer.start();
            if (externalView != null) externalView.mediaPlay();
            }

            // Every play path ends by showing the pause icon; tablets and phones use different
            // drawables.
            if(bIsTablet) {
                ivPlay.setImageResource(R.drawable.pause);
            } else {
                ivPlay.setImageResource(R.drawable.p_pause);
            }
        }
    }

    /**
     * @param bf 1이 아니면 파일 로딩 중에는 -1을 반환
     * @return mainMediaPlayer의 현재 위치, 실패 시 -1
     */
    public int getCurrentPosition(int bf) {
        // Any argument other than 1 reports -1 during a load; the outer catch also turns a null
        // main player into -1.
        if (bf != 1 && bLoadFile) return -1;
        try {
            try {
                return mainMediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } catch (Throwable t) {

        }
        return -1;
    }

    /**
     * Reads slot 1, the small player kept running across file switches, as the live clock; -1 with
     * no players.
     */
    private int currentLivePosition() {

        if (mediaPlayerList == null || mediaPlayerList.size() <= 0) {
            return -1;
        }
        return mediaPlayerList.get(1).getCurrentPosition();
    }

    /**
     * With -1, the position is taken from the live reference. Any other value is used as an
     * explicit target. Either way, every player except slot 1, and the external view, is then
     * seeked to that position.
     */
    public void syncCurrentPos(int i) {
        try {
            if (mediaPlayerList == null) return;
            if (i == -1) {
                int p = currentLivePosition();
                // A live reference at 0 or below, as before slot 1 starts, leaves every player
                // where it is.
                if (p <= 0) return;
                liveCurrentPos = p;
                if (currentVideoIdx == 0) {
                    currentPos = liveCurrentPos;
                    // 플레이어 상태 일치 시키기
                    if (externalView != null && externalView.pipPlayer != null) {
                        mediaPlayerList.get(1).seekTo(currentLivePosition() + 3000);
                    }
                } else {
                    // For event files main's own position becomes the target, so the others follow
                    // main.
                    int p2 = getCurrentPosition(0);
                    if (p2 >= 0) currentPos = p2;
                    if (DEBUG) Log.d(TAG, "[syncCurrentPos] currentPos:" + currentPos + ", p:" + p2);
                }
            } else {
                // An explicit target, such as 62000 from gotoMarker, is applied as is, without
                // checking the live reference.
                currentPos = i;
            }

            // Slot 1 is skipped here so this loop leaves the live reference alone.
            for (int j = 0; j < mediaPlayerList.size(); j++) {
                if (j != 1 && mediaPlayerList.get(j) != null) mediaPlayerList.get(j).seekTo(currentPos);
            }
            if (externalView != null) {
                externalView.syncCurrentPos(currentPos);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts every prepared ground player not yet Started, skipping slot 1; the catch covers a
     * null list.
     */
    private void playAll() {
        try {
            for(int i = 0; i<mediaPlayerList.size(); i++) {
                if (i != 1 && mediaPlayerList.get(i) != null && mediaplayerSafe[i] && mediaPlayerList.get(i).getState() != CustomMediaPlayer.EnumMediaState.Started) mediaPlayerList.get(i).start();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Brings the small or main view to the front and tells the external view; bSmallScreenVisible
     * records which, for the live icon.
     */
    private void smallScreenVisible(boolean visible) {
        if (externalView != null) externalView.smallScreenVisible(visible);

        if (visible) {
            bSmallScreenVisible = true;
            smallTextureView.bringToFront();
        } else {
            bSmallScreenVisible = false;
            textureView.bringToFront();
        }
    }

    /**
     * Toggles the progress bar and camera title together; hiding also hides the marker thumbnails,
     * and bShownMediaController lets tickAction show them only while shown.
     */
    private void mediaControllerVisible() {
        if (rlProgress.getVisibility() == View.VISIBLE) {

            bShownMediaController = false;
            rlProgress.setVisibility(View.GONE);
            rlCameraTitle.setVisibility(View.GONE);
            rlMarkerThum1.setVisibility(View.GONE);
            rlMarkerThum2.setVisibility(View.GONE);
            rlMarkerThum3.setVisibility(View.GONE);
        } else {

            bShownMediaController = true;
            rlProgress.setVisibility(View.VISIBLE);
            rlCameraTitle.setVisibility(View.VISIBLE);
        }
    }

    private void clearGroundSelection() {
    }

    public void alertMsg(String data) {
        Toast.makeText(this, data, Toast.LENGTH_SHORT).show();
    }


    /**
     * 내부 클래스 FDVideoInfo - 비디오 이벤트 정보
     */
    public class FDVideoInfo {
        /**
         * Plain holder for one described event: type, inning, half, start time, duration, player
         * text and hot-spot text, filled in loadMetadata.
         */
        private EnumEventType event;
        private int inning;
        private EnumInningBottomTop inningBottomTop;
        private int startTime;
        private int duration;
        private String player;
        private String hotSpot;

        public EnumEventType getEvent() {return event;}
        public void setEvent(EnumEventType event) {this.event = event;}

        public int getInning() {return inning;}
        public void setInning(int inning) {this.inning = inning;}

        public EnumInningBottomTop getInningBottomTop() {return inningBottomTop;}
        public void setInningBottomTop(EnumInningBottomTop inningBottomTop) {this.inningBottomTop = inningBottomTop;}

        public int getStartTime() {return startTime;}
        public void setStartTime(int startTime) {this.startTime = startTime;}

        public int getDuration() {return duration;}
        public void setDuration(int duration) {this.duration = duration;}

        public String getPlayer() {return player;}
        public void setPlayer(String player) {this.player = player;}

        public String getHotSpot() {return hotSpot;}
        public void setHotSpot(String hotSpot) {this.hotSpot = hotSpot;}
    }

    /**
     *      내부 클래스 Async - AsyncInitMediaPlayer
     *                           AsyncSelectPosition
     *                          AsyncSelectTrack
     */
    public class AsyncInitMediaPlayer extends AsyncTask<Integer, Void, Void> {
        /**
         * Prepares player idx (0 main or 1 small) with mainPlayerDataSourcePath in the background;
         * at a prepare count of 2 it sets bInit and either attaches the external display and
         * applies group 0, or for event files after the first launch starts the bird view prepare.
         */
        @Override
        protected Void doInBackground(Integer... params) {
            final int idx = params[0];

            mediaPlayerList.get(idx).setOnErrorListener(errorListener);
            mediaPlayerList.get(idx).setOnInfoListener(infoListener);
            try {
                mediaPlayerList.get(idx).setDataSource(mainPlayerDataSourcePath);
                mediaPlayerList.get(idx).setLooping(true);
                mediaPlayerList.get(idx).setTag(idx);
                mediaPlayerList.get(idx).prepareAsync();
                mediaPlayerList.get(idx).setSurface(surfaceList.get(idx));
                mediaPlayerList.get(idx).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        preparedPlayerCount++;

                        CustomMediaPlayer cmp = (CustomMediaPlayer)mp;
                        cmp.setState(CustomMediaPlayer.EnumMediaState.Prepared);

                        int tag = cmp.getTag();
                        if (DEBUG) Log.d(TAG, "onSurfaceTexture - onPrepared tag:" + tag + " / " + preparedPlayerCount);
                        try {
                            // Column 0 of rows 0 and 1 is 1, so both main and small start on track
                            // 1, even for event files.
                            mp.selectTrack(trackList.get(tag)[0]);

                            if (mainDuration == -1 || mainDuration == 0) {
                                mainDuration = mp.getDuration();
                                ti = mp.getTrackInfo();
                            }
                        } catch (IllegalStateException e) {
                            bLoadFile = false;
                            e.printStackTrace();
                        }

                        // main, small 플레이어가 모두 준비되면 다음 단계 진행
                        if (preparedPlayerCount == 2) {
                            bInit = true;

                            if (bFirst || currentVideoIdx == 0) {
                                dualView();
                                changeMovieByTrack(0);
                            } else {
                                initGroundMediaPlayer(2);
                            }
                        }

                        // Marked safe last, after the follow-up steps above have run.
                        mediaplayerSafe[tag] = true;
                    }
                });
            } catch (FileNotFoundException e) {
                bLoadFile = false;
                e.printStackTrace();
                if (mediaPlayerList != null) {
                    // Any setup failure replaces slot 0 with a fresh player, whatever index idx
                    // was.
                    mediaPlayerList.get(0).release();
                    mediaPlayerList.set(0, new CustomMediaPlayer(getApplicationContext()));
                }
            } catch (IOException e) {
                bLoadFile = false;
                e.printStackTrace();
                if (mediaPlayerList != null) {
                    mediaPlayerList.get(0).release();
                    mediaPlayerList.set(0, new CustomMediaPlayer(getApplicationContext()));
                }
            } catch (IllegalStateException e) {
                bLoadFile = false;
                e.printStackTrace();
                if (mediaPlayerList != null) {
                    mediaPlayerList.get(0).release();
                    mediaPlayerList.set(0, new CustomMediaPlayer(getApplicationContext()));
                }
            }
            return null;
        }
    }

    /**
     * Shifts main by the pixel step, in ms, and mirrors it on the external view; targets outside 0
     * to mainDuration are ignored. Example: at 30000 ms a 25 px downward step seeks to 30025.
     */
    public class AsyncSelectPosition extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            int addDur = params[0];
            if (mainMediaPlayer == null) return null;

            bPositionSelecting = true;

            int p = mainMediaPlayer.getCurrentPosition();
            if (p < 0) return null;
            int newPos = p + addDur;
            try {
                if (newPos >= 0 && newPos <= mainDuration) {
                    currentPos = newPos;
                    mainMediaPlayer.seekTo(currentPos);
                    if (externalView != null) externalView.syncCurrentPos(currentPos);

                    if (DEBUG) Log.d(TAG, "change pos:" + currentPos);
                } else if (newPos < 0) {
                    bPositionSelecting = false;
                    return null;
                } else {
                    bPositionSelecting = false;
                    return null;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                bPositionSelecting = false;
            }

            return null;
        }
    }

    /**
     * Applies currentTrack + sDir when it lies within minTrack to maxTrack, without updating
     * currentTrack. Example: track 10, offset 3, range 2 to 47 gives 13; offset 40 gives 50 and is
     * dropped.
     */
    public class AsyncSelectTrack extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            try {
                if (sDir != 0) {
                    int newTrack = (currentTrack + sDir);
                    if (newTrack >= minTrack) {
                        if (newTrack <= maxTrack) {
                            int position;
                            // The live file restores position from slot 1, event files from slot
                            // 2; while paused a positive pausePos is restored, and the external
                            // view gets the same track and position.
                            if (currentVideoIdx == 0) {
                                if (mainMediaPlayer.getState() == CustomMediaPlayer.EnumMediaState.Started) {
                                    if (DEBUG) Log.d(TAG, "change track in play:" + newTrack + " = " + minTrack + ", " + maxTrack + ", sDir:" + sDir );
                                    mainMediaPlayer.pause();
                                    mainMediaPlayer.selectTrack(newTrack);
                                    mainMediaPlayer.seekTo(currentLivePosition());
                                    mainMediaPlayer.start();
                                    position = currentLivePosition();

                                }  else {
                                    mainMediaPlayer.selectTrack(newTrack);
                                    if (DEBUG) Log.d(TAG, "change track in pause: " + pausePos);
                                    if (pausePos > 0) {
                                        mainMediaPlayer.seekTo(pausePos);
                                        position = pausePos;
                                    } else {
                                        position = 0;
                                    }
                                }
                            } else {
                                if (DEBUG) Log.d(TAG, "change track in play:" + newTrack + " = " + minTrack + ", " + maxTrack + ", sDir:" + sDir );
                                if (mainMediaPlayer.getState() == CustomMediaPlayer.EnumMediaState.Started) {
                                    mainMediaPlayer.pause();

                                    mainMediaPlayer.selectTrack(newTrack);
                                    mainMediaPlayer.seekTo(mediaPlayerList.get(2).getCurrentPosition());
                                    mainMediaPlayer.start();
                                    position = mediaPlayerList.get(2).getCurrentPosition();
                                } else {
                                    mainMediaPlayer.selectTrack(newTrack);
                                    if (pausePos > 0) {
                                        mainMediaPlayer.seekTo(pausePos);
                                        position = pausePos;
                                    } else {
                                        position = 0;
                                    }
                                }
                            }

                            // externalView와의 동기화
                            if (externalView != null) {
                                externalView.selectTrack(newTrack, position);
                            }

                        } else {
                            bTrackSelecting = false;
                        }
                    } else {
                        bTrackSelecting = false;
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                sDir = 0;
                bTrackSelecting = false;
            }

            return null;
        }
    }


    /**
     * Same switch as AsyncSelectTrack, but the offset comes as the argument and the new track is
     * stored in currentTrack, so successive offsets add up.
     */
    public class AsyncSelectTrackNew extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            int dir = params[0];
            try {
                if (dir != 0) {
                    int newTrack = (currentTrack + dir);
                    Log.d(TAG, "AsyncSelectTrack#"+newTrack+ ": "+dir);
                    if (newTrack >= minTrack) {
                        if (newTrack <= maxTrack) {
                            int position;
                            currentTrack = newTrack;
                            if (currentVideoIdx == 0) {
                                if (mainMediaPlayer.getState() == CustomMediaPlayer.EnumMediaState.Started) {
                                    if (DEBUG) Log.d(TAG, "change track in play:" + newTrack + " = " + minTrack + ", " + maxTrack + ", sDir:" + sDir );
                                    mainMediaPlayer.pause();
                                    mainMediaPlayer.selectTrack(newTrack);
                                    mainMediaPlayer.seekTo(currentLivePosition());
                                    mainMediaPlayer.start();
                                    position = currentLivePosition();

                                }  else {
                                    mainMediaPlayer.selectTrack(newTrack);
                                    if (DEBUG) Log.d(TAG, "change track in pause: " + pausePos);
                                    if (pausePos > 0) {
                                        mainMediaPlayer.seekTo(pausePos);
                                        position = pausePos;
                                    } else {
                                        position = 0;
                                    }
                                }
                            } else {
                                if (DEBUG) Log.d(TAG, "change track in play:" + newTrack + " = " + minTrack + ", " + maxTrack + ", sDir:" + sDir );
                                if (mainMediaPlayer.getState() == CustomMediaPlayer.EnumMediaState.Started) {
                                    mainMediaPlayer.pause();

                                    mainMediaPlayer.selectTrack(newTrack);
                                    mainMediaPlayer.seekTo(mediaPlayerList.get(2).getCurrentPosition());
                                    mainMediaPlayer.start();
                                    position = mediaPlayerList.get(2).getCurrentPosition();
                                } else {
                                    mainMediaPlayer.selectTrack(newTrack);
                                    if (pausePos > 0) {
                                        mainMediaPlayer.seekTo(pausePos);
                                        position = pausePos;
                                    } else {
                                        position = 0;
                                    }
                                }
                            }

                            // externalView와의 동기화
                            if (externalView != null) {
                                externalView.selectTrack(newTrack, position);
                            }

                        } else {
                            bTrackSelecting = false;
                        }
                    } else {
                        bTrackSelecting = false;
                    }
                } else {
                    bTrackSelecting = false;
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                bTrackSelecting = false;
            }

            return null;
        }
    }


    /**
     * Errors rebuild the same player object through reInitPlayer; returning false lets MediaPlayer
     * also deliver its completion callback.
     */
    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.w(TAG, String.format("[%d] onError#%d(%d)", ((CustomMediaPlayer) mp).getTag(), what, extra));

            reInitPlayer((CustomMediaPlayer) mp);

            return false;
        }
    };

    /**
     * Only MEDIA_INFO_VIDEO_NOT_PLAYING swaps in a new player; other info codes are only logged.
     */
    MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Log.w(TAG, String.format("[%d] onInfo#%d(%d)", ((CustomMediaPlayer) mp).getTag(), what, extra));

            // 805: 비디오가 재생되지 않는 상태 - 플레이어 재생성
            if (MediaPlayer.MEDIA_INFO_VIDEO_NOT_PLAYING == what) {
                reInitPlayerByError((CustomMediaPlayer) mp);
            }
            return false;
        }
    };
    /**
     * Logs completion with the player's tag.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.w(TAG, String.format("[%d] onCompletion", ((CustomMediaPlayer) mp).getTag()));
        }
    };

    /**
     * Logs seek completion with the player's tag.
     */
    MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            Log.w(TAG, String.format("[%d] onSeekComplete", ((CustomMediaPlayer) mp).getTag()));
        }
    };

    /**
     * isReady, checked and cleared under the activity lock, lets one rebuild of a player run at a
     * time; prepare sets it back. The rebuild runs on a new thread with the player's own source,
     * surface and track, then seeks to the latest playBackPosition sample.
     */
    synchronized void reInitPlayer(final CustomMediaPlayer player) {
        Log.w(TAG, String.format("[%d] reInitPlayer", player.getTag()));
        if (!player.isReady()) return;
        player.setReady(false);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                player.reset();
                player.setOnErrorListener(errorListener);
                player.setOnInfoListener(infoListener);
                try {
                    player.setDataSource(player.getDataSource());
                    player.setLooping(true);
                    player.setSurface(player.getSurface());

                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            player.setState(CustomMediaPlayer.EnumMediaState.Prepared);
                            player.setReady(true);

                            player.selectTrack(player.getTrack());

                            player.start();
                            player.seekTo(playBackPosition);
                        }
                    });
                    player.prepareAsync();

                }  catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Swaps in a new CustomMediaPlayer: tags 0 to 2 replace the list slot at the same index, tags
     * 10 and 11 the external view's mainMediaPlayer or pipPlayer, and tag 0 also becomes
     * mainMediaPlayer. Tag, track, source and surface are read before the old player goes, so the
     * new one is set up the same way.
     */
    synchronized void reInitPlayerByError(final CustomMediaPlayer player) {
        Log.w(TAG, String.format("[%d] reInitPlayerByError", player.getTag()));

        final int tag = player.getTag();
        final int track = player.getTrack();
        final String dataSource = player.getDataSource();
        final Surface surface = player.getSurface();

        final CustomMediaPlayer finalPlayer = new CustomMediaPlayer(MainActivity.this);
        if (tag < 3) {
            mediaPlayerList.get(tag).reset();
            mediaPlayerList.get(tag).release();
            // Removing then adding at the same index keeps the other slots at their indices.
            mediaPlayerList.remove(tag);
            mediaPlayerList.add(tag, finalPlayer);
        } else if (tag == 10) {
            if (externalView != null && externalView.mainMediaPlayer != null) {
                externalView.mainMediaPlayer = finalPlayer;
            }
        } else if (tag == 11) {
            if (externalView != null && externalView.pipPlayer != null) {
                externalView.pipPlayer = finalPlayer;
            }
        }
        if (tag == 0) mainMediaPlayer = finalPlayer;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                finalPlayer.reset();
                finalPlayer.setOnErrorListener(errorListener);
                finalPlayer.setOnInfoListener(infoListener);
                try {
                    finalPlayer.setTag(tag);
                    finalPlayer.setDataSource(dataSource);
                    finalPlayer.setLooping(true);
                    finalPlayer.setSurface(surface);

                    finalPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            finalPlayer.setState(CustomMediaPlayer.EnumMediaState.Prepared);
                            finalPlayer.selectTrack(track);

                            finalPlayer.start();
                            finalPlayer.seekTo(playBackPosition);
                        }
                    });
                    finalPlayer.prepareAsync();

                }  catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }


    /**
     * SurfaceHolder form of the surface counting: each created surface adds to the same counter,
     * and the third triggers initSurface.
     */
    SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "surfaceCreated");
            preparedSurfaceCount++;

            if (preparedSurfaceCount == 3) initSurface();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    };

    /**
     * Kinds of described events in FDVideoInfo entries; Live marks the whole-file overview entry.
     */
    public enum EnumEventType {
        Live,
        Hit,
        HomeOut,
        DoublePlay,
        StrikeOut,
        BatFlip,
        SecondSliding
    }

    /**
     * Which half of an inning an entry covers; All is used by the live overview entry.
     */
    public enum EnumInningBottomTop {
        Bottom,
        Top,
        All
    }
}
