/*
 * Encodes interleaved 16-bit PCM to AAC-LC with MediaCodec and writes it into an MPEG-4 file with
 * MediaMuxer. start creates and starts the encoder, then the muxer. offer copies PCM into input
 * buffers, stamping each with a presentation time, and drains encoded output after every buffer.
 * close queues end of stream, drains to the end and releases both. The muxer track is added and
 * started only when the encoder reports its output format, and output before that is released
 * unwritten.
 */
package com.dubmic.basic.media.ffmeng.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/** Encodes 16-bit PCM into an AAC .m4a file (MediaCodec + MediaMuxer): setOutput, start, offer the PCM, close. */
public class M4aCodec {
    /**
     * Timeout for each dequeue call: 10 ms. close waits ten times this for its last input buffer.
     */
    private static final long TIMEOUT_US = 10_000;

    private final int sampleRate;
    private final int channels;
    private final int bitRate;
    private String output;
    private MediaCodec codec;
    private MediaMuxer muxer;
    /**
     * Stays -1 until drain adds the track. close stops the muxer only if the track was added.
     */
    private int track = -1;
    /**
     * Frames queued so far, where a frame is one sample per channel. This is the clock when ptsUs
     * is 0.
     */
    private long samples;
    /**
     * Presentation time just past the last queued PCM. close uses it as the end-of-stream
     * timestamp.
     */
    private long endUs;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public M4aCodec(int sampleRate, int channels, int bitRate) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitRate = bitRate;
    }

    public void setOutput(String path) {
        this.output = path;
    }

    public void start() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        // Asks for input buffers of up to 16384 bytes. offer fills whatever capacity each buffer
        // actually has and splits longer data.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        // If the muxer cannot open the output path, the started encoder is released and codec is
        // nulled. A later close then returns at once.
        try {
            muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException | RuntimeException e) {
            codec.release();
            codec = null;
            throw e;
        }
    }

    /** Offers length bytes of PCM; gain is in dB (0 keeps the level); ptsUs 0 times the data by the samples already offered. */
    public void offer(byte[] data, int length, float gain, long ptsUs) {
        // Converts dB to a linear factor: a gain of 6 gives 10^(6/20) ≈ 1.995, which roughly
        // doubles each sample. The caller's array is changed in place.
        if (gain != 0f) applyGain(data, length, (float) Math.pow(10, gain / 20f));
        int offset = 0;
        while (offset < length) {
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            // When no input buffer frees up within the timeout, output is drained to make room and
            // the same offset is retried.
            if (index < 0) {
                drain(false);
                continue;
            }
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            int size = Math.min(input.remaining(), length - offset);
            input.put(data, offset, size);
            // Example at 44100 Hz stereo (4 bytes per frame), with ptsUs 1_000_000 and offset
            // 17640: 17640 / 4 = 4410 frames, and 4410 * 1_000_000 / 44100 = 100_000, so time =
            // 1_100_000 µs. With ptsUs 0, the time comes from the running frame count instead.
            long time = ptsUs > 0 ? ptsUs + offset / (2L * channels) * 1_000_000L / sampleRate : samples * 1_000_000L / sampleRate;
            codec.queueInputBuffer(index, 0, size, time, 0);
            // Only whole frames count, so trailing bytes short of a frame add no time.
            endUs = time + size / (2L * channels) * 1_000_000L / sampleRate;
            samples += size / (2L * channels);
            offset += size;
            drain(false);
        }
    }

    public void close() {
        // codec non-null implies muxer non-null, because start nulls codec when the muxer fails.
        if (codec == null) return;
        try {
            // Waits up to 100 ms for a buffer to carry end of stream. If none comes, the encoder
            // is stopped without a final drain.
            int index = codec.dequeueInputBuffer(TIMEOUT_US * 10);
            if (index >= 0) {
                codec.queueInputBuffer(index, 0, 0, endUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                drain(true);
            }
            codec.stop();
            if (track >= 0) muxer.stop();
        } finally {
            codec.release();
            muxer.release();
            codec = null;
        }
    }

    /**
     * Pulls encoded output until nothing is ready (untilEnd false), or keeps polling through empty
     * waits until the end-of-stream buffer (untilEnd true).
     */
    private void drain(boolean untilEnd) {
        while (true) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!untilEnd) return;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer can start only after its one track is added, from the format the
                // encoder reports before its first encoded samples.
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer out = codec.getOutputBuffer(index);
                // Codec-config buffers are not written, since that data reaches the muxer through
                // the track format.
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (!config && info.size > 0 && track >= 0) {
                    out.position(info.offset).limit(info.offset + info.size);
                    muxer.writeSampleData(track, out, info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            }
        }
    }

    /**
     * Scales little-endian signed 16-bit samples and clamps them to the short range. For example,
     * sample 20000 with factor 2 gives 40000, which clamps to 32767. An odd last byte is left
     * untouched.
     */
    private static void applyGain(byte[] data, int length, float factor) {
        for (int i = 0; i + 1 < length; i += 2) {
            // The low byte is masked to unsigned and the high byte keeps its sign through the
            // shift. The short cast truncates the result to 16 bits.
            int sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
            sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(sample * factor)));
            data[i] = (byte) sample;
            data[i + 1] = (byte) (sample >> 8);
        }
    }
}
