/*
 * A worker thread that feeds byte-array frames from a shared queue into a MediaCodec and releases
 * the decoded output for rendering, until stopDecoder is called or the thread is interrupted. Each
 * pass trims the queue when it backs up and takes one frame. If no frame arrives for 100 ms, it
 * submits the last frame again. After the loop it stops and releases the codec, so the codec
 * belongs to this thread once run starts. Because dequeueInputBuffer is called without any
 * configure or start here, the caller must pass a codec that is already started.
 */
package com.dalvezo.player.decode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.dalvezo.player.view.VideoViewCallback;

import java.nio.ByteBuffer;
import java.util.Queue;

public class DecoderTask extends Thread {

    private static final String	TAG = "DecoderTask";

    private MediaCodec		decoder = null;
    private MediaFormat		mediaFormat = null;
    /**
     * Volatile so that a stop request from another thread is seen by the loop on its next pass.
     */
    private volatile boolean	isDequeueStop = false;
    /**
     * Shared with a producer thread and read here with size and poll without any lock, so it needs
     * to be a thread-safe queue.
     */
    private Queue<byte[]>	videoFrameQueue;

    private long			pts = 0;

    private long			try_again_later_time = 0;

    private VideoViewCallback		callback;
    private ByteBuffer				spsppsBuffer;
					
    public DecoderTask(MediaCodec decoder, Queue<byte[]> videoFrameQueue, VideoViewCallback outputCallback) {
        this.videoFrameQueue = videoFrameQueue;
        this.decoder = decoder;
        this.callback = outputCallback;
    }

    /**
     * Only sets the flag. The loop finishes its current pass first, which can include a wait of up
     * to 10 s for an input buffer, and the codec is then released on this thread, not the
     * caller's.
     */
    public void stopDecoder() {
        isDequeueStop = true;
    }

    /**
     * A cloned copy of the last frame taken from the queue, kept for re-feeding; the clone keeps
     * later writes to the queued array from changing it.
     */
    private byte[] dumyFrame = null;
    private long dumyTime = 0L;
    private long currentTime = 0L;
    /**
     * Time of the last frame taken or re-fed; 0 until the first frame or the first empty poll.
     */
    private long decodeTime = 0L;

    Object obj = new Object();
    @Override
    public void run() {
        Log.d(TAG, "############### DecoderTask Start !!!! ###############");
        while(!isDequeueStop) {
            if(decoder != null) {
                int queueCount = videoFrameQueue.size();

                if(queueCount > 0) {
                    Log.d(TAG, "queueCount : " + queueCount);
                }

                // Drop frames when the queue backs up, more the longer it is
                if(queueCount >= 3 && queueCount < 6) {
                    // With 4 queued, one is dropped here and one taken below, leaving 2. From 6 to
                    // 9 two frames are dropped, and from 10 to 19 three.
                    videoFrameQueue.poll();
                } else if(queueCount >= 6 && queueCount < 10) {
                    videoFrameQueue.poll();
                    videoFrameQueue.poll();
                } else if(queueCount >= 10 && queueCount < 20) {
                    videoFrameQueue.poll();
                    videoFrameQueue.poll();
                    videoFrameQueue.poll();
                } else if(queueCount >= 20) {
                    // Above 20, the queue is cut back to exactly 20 rather than by a fixed count:
                    // with 27 queued, 7 are dropped and the poll below takes the 8th.
                    while(videoFrameQueue.size() > 20) {
                        videoFrameQueue.poll();
                    }
                }

                byte[] data = videoFrameQueue.poll();

                if(data == null) {
                    try {
                        // The short sleep keeps the empty-queue path from spinning at full speed.
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        break;
                    }

                    // Re-feed the last frame once nothing has arrived for 100 ms
                    currentTime = System.currentTimeMillis();
                    // An empty poll before any frame has arrived starts the 100 ms clock here.
                    if(decodeTime == 0) {
                        decodeTime = currentTime;
                    }

                    dumyTime = currentTime - decodeTime;
                    // Example: a frame taken at t=1000 followed by silence is re-fed at t>=1100,
                    // then every 100 ms while the queue stays empty, because decodeTime moves to
                    // each re-feed.
                    if(dumyTime >= 100) {
                        if(dumyFrame != null) {
                            data = dumyFrame;
                            decodeTime = currentTime;
                        } else {
                            // Nothing has arrived yet, so there is no frame to re-feed and the
                            // loop keeps waiting.
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else {
                    dumyFrame = data.clone();
                    // The 100 ms of silence before a re-feed count from this frame's arrival.
                    decodeTime = System.currentTimeMillis();
                }

                try {
                    int flags = 0;

                    // The timeout is in microseconds, so this waits up to 10 s for a free input
                    // buffer.
                    int inputBufIndex = decoder.dequeueInputBuffer(10000000);

                    if (inputBufIndex >= 0) {
                        ByteBuffer inputBuffer = decoder.getInputBuffer(inputBufIndex);
                        // A frame larger than the codec's input buffer is dropped, and the buffer
                        // is handed back empty so the codec does not run out of them.
                        int length = data.length <= inputBuffer.remaining() ? data.length : 0;
                        inputBuffer.put(data, 0, length);

                        // Each frame is queued with presentation time 0 and no flags, so none is
                        // marked as codec config or end of stream.
                        decoder.queueInputBuffer(inputBufIndex, 0, length, 0, flags);
                        Log.d(TAG, "queueInputBuffer : " + data.length);
                        ByteBuffer[] outputBuffer = decoder.getOutputBuffers();

                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        int outIndex = 0;
                        try {
                            // Waits up to 100 ms, and at most one output buffer is drained per
                            // frame fed in. An exception here ends the loop, and the codec is then
                            // stopped and released below.
                            outIndex = decoder.dequeueOutputBuffer(bufferInfo, 100000);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }

                        switch (outIndex) {
                            // The new size is only logged.
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                MediaFormat format = decoder.getOutputFormat();
                                Log.d(TAG, "width : " + format.getInteger(MediaFormat.KEY_WIDTH) + " height : " + format.getInteger(MediaFormat.KEY_HEIGHT));
                                break;
                            case MediaCodec.INFO_TRY_AGAIN_LATER:
                                Log.d(TAG, "############### DecoderTask Dequeue Try Again ###############");
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) {
                                    break;
                                }
                                break;
                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                outputBuffer = decoder.getOutputBuffers();
                                break;
                            default:
                                // Renders the buffer to the codec's output surface; the
                                // microsecond presentation time is multiplied by 1000 to get the
                                // nanosecond render timestamp.
                                decoder.releaseOutputBuffer(outIndex, bufferInfo.presentationTimeUs * 1000);
                                break;
                        }
                    } else {
                        // The frame taken from the queue is lost when no input buffer frees up
                        // within the timeout.
                        Log.d(TAG, "######### No dequeueInputBuffer ????? #########");
                    }
                } catch (Exception e) {
                    // Any other codec error is logged, and the loop goes on after a 10 ms pause
                    // instead of ending.
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e1) {
                        break;
                    }
                }
            } else {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        Log.d(TAG, "############### DecoderTask Dequeue Thread Finished ###############");

        // Reached on every exit from the loop: stopDecoder, an interrupt during a sleep, or a
        // failed output dequeue. stop and release have separate try blocks, so release still runs
        // when stop throws.
        if(decoder != null) {
            try {
                decoder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                decoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            decoder = null;
        }

        Log.d(TAG, "########## DecoderTask Finished ###########");
    }

    public void removeCallback() {
        callback = null;
    }
}
