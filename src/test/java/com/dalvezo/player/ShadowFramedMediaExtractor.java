package com.dalvezo.player;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the device's MediaExtractor: a registered file serves each of its tracks as a
 * number of samples at 30 fps, every one a sync sample, with sample times, advance, the three
 * seek modes, one selected track at a time, and -1 past the end. Each sample's first byte is its
 * track and the next two its index, so a decoder can tell which channel it gets. Registered for
 * the tests and the example in robolectric.properties.
 */
@Implements(MediaExtractor.class)
public class ShadowFramedMediaExtractor {
    /**
     * Integer division: 33_333 µs per frame, so frame 3 starts at 99_999 µs.
     */
    static final long FRAME_US = 1_000_000 / 30;
    /**
     * Static, so registrations outlive each extractor; adding a path again replaces it.
     */
    private static final Map<String, int[]> files = new HashMap<>();

    private int trackCount;
    private int frameCount;
    private int selectedTrack = -1;
    /**
     * One position for all tracks: selecting another track keeps the current sample index.
     */
    private int index;

    /** Registers a file of trackCount tracks, frameCount samples each. */
    public static void addFile(String path, int trackCount, int frameCount) {
        files.put(path, new int[] {trackCount, frameCount});
    }

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void setDataSource(String path) {
        int[] file = files.get(path);
        if (file == null) throw new IllegalArgumentException("no such file: " + path);
        trackCount = file[0];
        frameCount = file[1];
    }

    @Implementation
    protected int getTrackCount() {
        return trackCount;
    }

    @Implementation
    protected MediaFormat getTrackFormat(int track) {
        // Every track has the same format, whatever its index.
        return MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
    }

    @Implementation
    protected void selectTrack(int track) {
        // Selecting replaces the previous track, so only one is ever selected.
        selectedTrack = track;
    }

    @Implementation
    protected void unselectTrack(int track) {
        if (selectedTrack == track) selectedTrack = -1;
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        if (selectedTrack < 0 || index >= frameCount) return -1;
        // Eight bytes: track, index high byte, index low byte, then five zeros. Index 300 gives
        // 0x01, 0x2C.
        byte[] sample = {(byte) selectedTrack, (byte) (index >> 8), (byte) index, 0, 0, 0, 0, 0};
        // The buffer must hold offset + 8 bytes. It is left readable from offset to the sample's
        // end.
        buffer.clear();
        buffer.position(offset);
        buffer.put(sample);
        buffer.flip();
        buffer.position(offset);
        return sample.length;
    }

    @Implementation
    protected boolean advance() {
        // Stops at frameCount, so reads past the end keep returning -1.
        if (index < frameCount) index++;
        return index < frameCount;
    }

    @Implementation
    protected long getSampleTime() {
        return selectedTrack < 0 || index >= frameCount ? -1 : index * FRAME_US;
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        // Negative times count as 0. 50_000 µs is 1.5 frames: previous sync gives 1, next sync 2,
        // closest 2 (round half up).
        double frame = Math.max(0, timeUs) / (double) FRAME_US;
        long target;
        if (mode == MediaExtractor.SEEK_TO_PREVIOUS_SYNC) target = (long) Math.floor(frame);
        else if (mode == MediaExtractor.SEEK_TO_NEXT_SYNC) target = (long) Math.ceil(frame);
        else target = Math.round(frame);
        // Clamped to the last sample, so a seek never lands past the end.
        index = (int) Math.min(target, frameCount - 1);
    }

    @Implementation
    protected void release() {
    }
}
