package video.recorder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes frames drawn into a width x height bitmap, each with the watermark drawn over it, into a
 * video track (MediaCodec, byte buffer input in YUV420 semi-planar) and muxes it with the first
 * audio track of audioPath into an MP4 at outputFile. The audio is cut at the end of the video.
 * Call start, then beginFrame / writeFrame for each frame, then finish.
 */
public class VideoRecorder {
    private static final long TIMEOUT_US = 10000;
    public final String mimeType;
    public final int bitRate, keyFrameInterval, frameRate, width, height;
    public final File outputFile;
    public final String audioPath;
    public final Bitmap watermark;
    private final Bitmap frame;
    private final Canvas canvas;
    private final int[] pixels;
    private final byte[] yuv;
    private MediaCodec encoder;
    private MediaMuxer muxer;
    private MediaExtractor extractor;
    private MediaFormat audioFormat;
    private int videoTrack = -1, audioTrack = -1;
    private long nextPtsUs;
    private boolean videoEnded;

    public VideoRecorder(String mimeType, int bitRate, int keyFrameInterval, int frameRate, int width, int height,
                         File outputFile, String audioPath, Bitmap watermark) {
        this.mimeType = mimeType;
        this.bitRate = bitRate;
        this.keyFrameInterval = keyFrameInterval;
        this.frameRate = frameRate;
        this.width = width;
        this.height = height;
        this.outputFile = outputFile;
        this.audioPath = audioPath;
        this.watermark = watermark;
        frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(frame);
        pixels = new int[width * height];
        yuv = new byte[width * height * 3 / 2];
    }

    public void start() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameInterval);
        encoder = MediaCodec.createEncoderByType(mimeType);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
        muxer = new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        extractor = new MediaExtractor();
        extractor.setDataSource(audioPath);
        for (int i = 0; i < extractor.getTrackCount() && audioFormat == null; i++) {
            MediaFormat trackFormat = extractor.getTrackFormat(i);
            if (trackFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(i);
                audioFormat = trackFormat;
            }
        }
    }

    /** The canvas of the next frame, cleared to black. */
    public Canvas beginFrame() {
        frame.eraseColor(Color.BLACK);
        return canvas;
    }

    /** Draws the watermark over the frame and queues it for encoding at ptsUs. */
    public void writeFrame(long ptsUs) {
        if (watermark != null)
            canvas.drawBitmap(watermark, 0, 0, null);
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        toYuv420SemiPlanar();
        queue(yuv.length, ptsUs, 0);
        nextPtsUs = ptsUs + 1000000L / frameRate;
    }

    /** Ends the video track, adds the audio up to the video's length and closes the file. */
    public void finish() {
        queue(0, nextPtsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        drain(true);
        if (audioTrack >= 0) {
            ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int size;
            while ((size = extractor.readSampleData(buffer, 0)) >= 0 && extractor.getSampleTime() < nextPtsUs) {
                info.set(0, size, extractor.getSampleTime(), extractor.getSampleFlags());
                muxer.writeSampleData(audioTrack, buffer, info);
                buffer.clear();
                if (!extractor.advance())
                    break;
            }
        }
        muxer.stop();
        release();
    }

    public void release() {
        if (encoder != null) {
            encoder.stop();
            encoder.release();
        }
        if (muxer != null)
            muxer.release();
        if (extractor != null)
            extractor.release();
        encoder = null;
        muxer = null;
        extractor = null;
    }

    private void queue(int size, long ptsUs, int flags) {
        int index;
        while ((index = encoder.dequeueInputBuffer(TIMEOUT_US)) < 0)
            drain(false);
        ByteBuffer input = encoder.getInputBuffer(index);
        input.clear();
        input.put(yuv, 0, size);
        encoder.queueInputBuffer(index, 0, size, ptsUs, flags);
        drain(false);
    }

    /** Moves encoded output into the muxer, until none is ready or, with untilEnd, until the end of stream. */
    private void drain(boolean untilEnd) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (!videoEnded) {
            int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!untilEnd)
                    return;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                videoTrack = muxer.addTrack(encoder.getOutputFormat());
                if (audioFormat != null)
                    audioTrack = muxer.addTrack(audioFormat);
                muxer.start();
            } else if (index >= 0) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0)
                    muxer.writeSampleData(videoTrack, encoder.getOutputBuffer(index), info);
                encoder.releaseOutputBuffer(index, false);
                videoEnded = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            }
        }
    }

    /** BT.601 limited range: a full Y plane, then U and V interleaved for each 2x2 block. */
    private void toYuv420SemiPlanar() {
        int uv = width * height;
        for (int y = 0, i = 0; y < height; y++) {
            for (int x = 0; x < width; x++, i++) {
                int c = pixels[i], r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                yuv[i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    yuv[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }
}
