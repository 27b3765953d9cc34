/*
 * Reads compressed video samples from a local file on its own thread, paces them against the wall
 * clock by presentation time, and passes copies to a DecoderTask through a shared queue for
 * decoding onto the given Surface. The constructor opens the extractor, starts the decoder and its
 * task, and reports the duration, all before run is started. While run plays, other threads steer
 * it through the volatile pause and stop flags and through trackID, which run compares with
 * playedTrackID to switch tracks. While paused, the frame-step and track methods move the
 * extractor themselves and push single samples through directFrame.
 */
package com.dalvezo.player.decode;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaSync;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Surface;

import com.dalvezo.player.utils.PreferenceHelper;
import com.dalvezo.player.view.VideoViewCallback;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class FrameSelector extends Thread {
    private final static String TAG = "FrameSelector";

    private MediaSync mMediaSync;

    private MediaExtractor extractor;
    private MediaCodec decoder;
    private DecoderTask decoderTask;
    private Surface mSurface;

    private MediaFormat mediaFormat = null;
    private String fileName;
    /**
     * Set from other threads through setStopThread and read by both loops in run, hence volatile;
     * setDecoderTask also sets it when the decoder cannot start.
     */
    private volatile boolean stopThread;
    /**
     * True while paused; run then idles in 1 ms sleeps and the step and track methods drive the
     * extractor directly.
     */
    private volatile boolean pauseThread;
    private Context context;

    /**
     * Passed to DecoderTask; each entry is an independent copy of one sample, added only through
     * queueSample.
     */
    private Queue<byte[]>  videoFrameQueue;
    /**
     * Every readSampleData writes at offset 0 of this heap buffer, so a sample must fit in its 2
     * MB and is overwritten by the next read.
     */
    private ByteBuffer inputBuffer;

    private int sampleSize;
    private int mCurFramePos = 0;
    private int mTotalFrameCount = 0;

    /**
     * startTime (ms, wall clock) and startPTS (µs, media time) are the pacing baselines; a
     * startPTS of 0 means the baseline is taken again at the next valid sample.
     */
    private long startTime=0, currentTime=0, startPTS=0, playTime=0;
    /**
     * pts holds the extractor's sample time in microseconds after the last advance, that is the
     * sample still to be read, or a negative value at end of stream; lastPTS keeps the last
     * non-negative one to seek back to.
     */
    private long pts=0, lastPTS=0;

    /**
     * trackID is the track requested by callers, playedTrackID the one actually selected on the
     * extractor; they differ until run or a paused track change catches up.
     */
    private int trackID=0, playedTrackID=0;
    private Object trackLock;

    private VideoViewCallback callback;
    private long totalPlayTime;

    @RequiresApi(api = Build.VERSION_CODES.M)
    public FrameSelector(Context context, Surface surface, String fileName, VideoViewCallback callback){
        this.pauseThread = false;
        this.context = context;
        mSurface = surface;
        this.fileName = fileName;
        this.callback = callback;
        videoFrameQueue = new LinkedBlockingQueue<byte[]>();
        inputBuffer = ByteBuffer.allocate(1024*1024*2); // 2Mbyte
        trackLock = new Object();

        setDecoderTask();
        totalPlayTime = getTotalPlayTime();
        this.callback.getTotalPlayTime(totalPlayTime);
    }

    /**
     * Opens the file a second time with MediaMetadataRetriever, parses the duration string as
     * milliseconds, and as a side effect fills mTotalFrameCount for getTotalFrameCount.
     */
    public long getTotalPlayTime() {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(fileName);
        String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        long timeInMilliSec = Long.parseLong(duration);

        Log.d(TAG, "getTotalPalyTime : "+timeInMilliSec);

        // For a 10,000 ms file this is 299.7, cast down to 299.
        mTotalFrameCount = (int)(timeInMilliSec*29.97/1000); // 29.97fps 기준 전체 프레임 수
        Log.d(TAG, "mTotalFrameCount : "+mTotalFrameCount);

        return timeInMilliSec; // 단위 계산을 위해 시간(밀리초) 리턴
    }

    /**
     * Opens the extractor, selects the stored start channel and starts a decoder configured from
     * track 0's format whatever track plays. If setDataSource throws it returns early, leaving
     * decoder and decoderTask null.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void setDecoderTask() {
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(fileName);
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e(TAG, "setDataSource error");
            return;
        }

        int channelNumber = extractor.getTrackCount();
        Log.d(TAG, "========= channelNumber : "+channelNumber);

        mediaFormat = extractor.getTrackFormat(0); // format은 공통으로 track0에서 취득

        int startChannel = PreferenceHelper.getStartChannel(context);
        // A stored channel past the end, for example 5 in a file with 3 tracks, becomes 2.
        if(startChannel>=channelNumber){
            startChannel = channelNumber-1;
        }
        // Only one track is selected at a time, so each readSampleData returns samples from that
        // track alone.
        extractor.selectTrack(startChannel);
        setTrackID(startChannel);

        try {
            decoder = MediaCodec.createDecoderByType(mediaFormat.getString(MediaFormat.KEY_MIME));
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            decoder.configure(mediaFormat, mSurface, null, 0);
            decoder.start();
            decoderTask = new DecoderTask(decoder, videoFrameQueue, callback);
            decoderTask.start();
        }catch (Exception ex){
            ex.printStackTrace();
            removeCallback();
            interrupt();
            stopThread = true;
        }
    }

    public void setTrackID(int trackID) {
        this.trackID = trackID;
    }

    /**
     * Raises the requested track by one, stopping at the last track. While playing only trackID
     * changes and run performs the switch; while paused the switch, reseek and redraw happen here
     * under trackLock and the new track is reported to the callback.
     */
    public void plusTrackID(){
        synchronized(trackLock) {
            int tempTrackID = trackID;
            tempTrackID++;

            if (tempTrackID >= extractor.getTrackCount()) {
                tempTrackID = extractor.getTrackCount() - 1;

            }
            trackID = tempTrackID;


            if(getPauseThread()){
                extractor.unselectTrack(playedTrackID);
                extractor.selectTrack(trackID);
                playedTrackID = trackID;

                // pts holds the time of the sample after the one shown, so seeking to one
                // microsecond earlier with SEEK_TO_PREVIOUS_SYNC lands on a sync sample before it,
                // and directFrame re-reads from there on the new track.
                pts -= 1;
                extractor.seekTo(pts, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                pts = extractor.getSampleTime();
                directFrame();

                callback.getCurrentChannelPos(playedTrackID);
            }
        }
    }

    /**
     * Mirrors plusTrackID, clamping at track 0 instead of the last track.
     */
    public void minusTrackID(){
        synchronized(trackLock) {
            int tempTrackID = trackID;

            tempTrackID = tempTrackID-1;

            if(tempTrackID<0){
                tempTrackID = 0;
            }

            trackID = tempTrackID;

            if(getPauseThread()){
                extractor.unselectTrack(playedTrackID);
                extractor.selectTrack(trackID);
                playedTrackID = trackID;

                pts -= 1;
                extractor.seekTo(pts, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                pts = extractor.getSampleTime();
                directFrame();

                callback.getCurrentChannelPos(playedTrackID);
            }
        }

    }

    public void setPauseThread(){
        pauseThread = true;
    }

    public void setPlayThread(){
        pauseThread = false;
    }

    public boolean getPauseThread(){
        return pauseThread;
    }

    /**
     * Both sides are in tenths of a second: pts 5,000,000 µs gives 50 and a 5,000 ms duration
     * gives 50, so stepping stops once pts reaches the duration.
     */
    public void plusTimeFrame(){ // +1 frame
        if(pts/100000-totalPlayTime/100 >= 0){
            return;
        }
        // pts already points at the sample after the one shown, so seeking to it with
        // SEEK_TO_NEXT_SYNC makes directFrame read that sample or the next sync sample after it.
        extractor.seekTo(pts, MediaExtractor.SEEK_TO_NEXT_SYNC);
        mCurFramePos += 1;
        directFrame();
    }

    /**
     * Two backward seeks: the first returns to the sample currently shown, the second to the one
     * before it. With every sample a sync sample at 30 fps and pts at 1,000,000 µs, they land near
     * 966,667 and then 933,333 µs, and directFrame reads the latter.
     */
    public void minusTimeFrame(){ // -1 frame
        pts -= 1;
        extractor.seekTo(pts, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        pts = extractor.getSampleTime();
        pts -= 1;
        extractor.seekTo(pts, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        mCurFramePos -= 1;

        directFrame();
    }

    /**
     * Reads, reports and queues one sample outside the paced loop, for the step and paused
     * track-change methods; it updates pts, lastPTS and mCurFramePos the same way run does.
     */
    private void directFrame(){
        sampleSize = extractor.readSampleData(inputBuffer, 0);
        extractor.advance();
        pts = extractor.getSampleTime();

        if(pts >= 0) {
            // Position is counted at 30 fps from microseconds: pts 2,000,000 gives 60.
            mCurFramePos = Math.round((float)(pts * 30.0)/1000000);
            Log.d(TAG, "======== mCurFramePos : "+mCurFramePos);
        }

        if(pts >= 0 ){
            callback.getCurrentPlayTime(pts, mCurFramePos);
        }

        // At end of stream playback pauses and the extractor returns to the last valid time, so
        // later steps start from the final frame instead of a negative pts.
        if(pts < 0){
            Log.d(TAG, "######### EndOf Stream : "+pts + " #######");
            setPauseThread();

            extractor.seekTo(lastPTS, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            pts = lastPTS;

            // The sample read just before the end is still queued so stepping shows the last frame.
            if(sampleSize > 0) {
                queueSample();
            }
            return;
        }
        lastPTS = pts;

        if(startPTS==0) {
            startPTS = pts;
        }

        if(sampleSize > 0) {
            queueSample();
        }else{
            Log.d(TAG, "====== sampleSize : " + sampleSize);
        }
    }

    /**
     * Copies the sample just read out of inputBuffer, which the next read overwrites, and queues it
     * for DecoderTask.
     */
    private void queueSample(){
        byte[] bytes = new byte[sampleSize];
        System.arraycopy(inputBuffer.array(), 0, bytes, 0, sampleSize);
        videoFrameQueue.add(bytes);
    }

    @Override
    public void run() {
        startTime = System.currentTimeMillis();
        currentTime = startTime;
        startPTS = 0;

        // Starting from trackID means the first pass does not unselect and reselect the track
        // chosen in setDecoderTask.
        playedTrackID = trackID;

        while ((!Thread.currentThread().isInterrupted()) && (!stopThread)) {
            if(pauseThread){
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the flag so the loop's interrupted check ends the thread.
                    Thread.currentThread().interrupt();
                }
                // Clearing the baseline while paused makes pacing restart from the first sample
                // after resume; otherwise the paused time would count as elapsed and samples would
                // go out with no wait.
                startPTS=0;
                continue;
            }else{
                // A track change requested during playback: the old track is unselected and the
                // new one selected at the current position, moving forward to its next sync
                // sample.
                if(playedTrackID!=trackID) {
                    extractor.unselectTrack(playedTrackID);

                    // swipe 중 trackID가 트랙 수를 넘을 수 있으므로 마지막 트랙으로 보정
                    if(trackID>=extractor.getTrackCount()){
                        trackID = extractor.getTrackCount()-1;
                    }
                    synchronized(trackLock) {
                        extractor.selectTrack(trackID);
                        playedTrackID = trackID;
                    }
                    extractor.seekTo(pts, MediaExtractor.SEEK_TO_NEXT_SYNC);
                    Log.d(TAG, "======== Track ID : "+ trackID);
                    callback.getCurrentChannelPos(trackID);
                }

                sampleSize = extractor.readSampleData(inputBuffer, 0);
                extractor.advance();
                pts = extractor.getSampleTime();

                if(pts >= 0) {
                    mCurFramePos = Math.round((float)(pts * 30.0)/1000000);
                    Log.d(TAG, "======== mCurFramePos : "+mCurFramePos);
                }

                if(pts >= 0 ){
                    callback.getCurrentPlayTime(pts, mCurFramePos);
                }

                if(pts >= 0){
                    if(startPTS==0) {
                        startTime = System.currentTimeMillis();
                        startPTS = pts;
                    }

                    long PTSDiff = pts - startPTS;
                    lastPTS = pts;

                    // Waits until elapsed wall time catches up with the media offset; playTime is
                    // in ms and PTSDiff in µs, hence the factor 1000. With startPTS 1,000,000 and
                    // pts 1,500,000 it waits until 500 ms have passed since startTime.
                    while ((!Thread.currentThread().isInterrupted()) && (!stopThread)) {
                        currentTime = System.currentTimeMillis();
                        playTime = currentTime - startTime;
                        if (playTime * 1000 >= PTSDiff) {
                            break;
                        } else {
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                Thread.currentThread().interrupt();
                            }
                        }
                    }

                    if(sampleSize > 0) {
                        queueSample();
                    }else{
                        // An empty read is not queued; the thread backs off 10 ms instead.
                        Log.d(TAG, "====== sampleSize : " + sampleSize);
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                        }
                    }
                }else{
                    Log.d(TAG, "######### EndOf Stream : "+pts + " #######");

                    if(callback != null)
                        callback.playDone();
                    pts = lastPTS;

                    if(sampleSize > 0) { // 마지막 프레임 처리를 위해
                        queueSample();
                    }

                    // Any replay option other than REPLAY_NONE ends the loop, which stops the
                    // decoder; with REPLAY_NONE the thread pauses on the last frame and stays
                    // alive for stepping.
                    if(PreferenceHelper.getReplayOption(context) != PreferenceHelper.REPLAY_NONE)
                        break;

                    setPauseThread();
                    extractor.seekTo(lastPTS, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                }
            }
        }
        Log.d(TAG, "======= FrameSelector Stop ======");

        // This runs on every exit path, including a stop request, an interrupt, or the end of a
        // replay; a decoder that failed to start in the constructor left no task to stop.
        if(decoderTask != null)
            decoderTask.stopDecoder();
    }

    /**
     * run checks this flag at the top of both of its loops, then stops the decoder on the way out.
     */
    public void setStopThread(boolean stopThread) {
        this.stopThread = stopThread;
    }

    public void removeCallback(){
        if(decoderTask!=null)
            decoderTask.removeCallback();
    }

    /**
     * Returns 0 when no extractor exists; otherwise the track count, which is also the range
     * trackID is clamped to.
     */
    public int getChannelCount(){
        int channelCount = 0;
        if(extractor!=null) {
            channelCount = extractor.getTrackCount();
        }
        return channelCount;
    }

    public int getTotalFrameCount(){
        return mTotalFrameCount;
    }

    /**
     * The 30 fps position derived from the last non-negative pts.
     */
    public int getCurFramePos(){
        return mCurFramePos;
    }
}
