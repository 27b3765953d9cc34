package com.dalvezo.player;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The player library's host, shared by its example (PlayFile) and tests: a multi-track file on
 * the device's media stand-ins, and a decoder stand-in that passes each frame through and counts
 * what it decodes.
 */
public final class LibraryHost {
    private LibraryHost() {
    }

    /** What the decoders made for one file have decoded: frames, and the channel (track) of the last one. */
    public static final class Decoded {
        /**
         * Decoder threads write these while the test thread reads them.
         */
        public final AtomicInteger frames = new AtomicInteger();
        public final AtomicInteger track = new AtomicInteger(-1);
    }

    /** A file of trackCount channels, frameCount frames at 30 fps each; returns what its decoders decode. */
    public static Decoded addFile(String path, int trackCount, int frameCount) {
        Decoded decoded = new Decoded();
        ShadowFramedMediaExtractor.addFile(path, trackCount, frameCount);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(frameCount * 1000L / 30));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> {
            // Empty input buffers are not counted as frames.
            if (!in.hasRemaining()) return;
            // The sample's first byte is its track. The absolute get leaves the position alone, so
            // the whole sample is copied out.
            decoded.track.set(in.get(in.position()));
            decoded.frames.incrementAndGet();
            out.put(in);
        }));
        return decoded;
    }

    /** Waits up to 10 s of real time for the players' threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1000 sleeps of 10 ms bound the wait at about 10 s. The check after the loop catches a
        // change made during the last sleep.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        if (!condition.getAsBoolean()) throw new AssertionError("the condition did not come true");
    }
}
