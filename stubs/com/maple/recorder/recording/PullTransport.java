// Stand-in for maple RecordWav (com.maple.recorder.recording): pulls PCM from AudioRecord into a stream.
package com.maple.recorder.recording;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;

public abstract class PullTransport {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnAudioChunkPulledListener listener;
    volatile boolean pulling;

    /** Records while {@code pulling} (set by the caller) until {@link #stop()}; 16-bit little-endian PCM goes to {@code out}. */
    void start(AudioRecordConfig config, OutputStream out) throws IOException {
        int minBuffer = AudioRecord.getMinBufferSize(config.sampleRate, config.channelConfig, config.audioEncoding);
        if (minBuffer <= 0) {
            throw new IOException("unsupported record config, code " + minBuffer);
        }
        AudioRecord audioRecord = new AudioRecord(config.audioSource, config.sampleRate, config.channelConfig,
                config.audioEncoding, minBuffer * 2);
        try {
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("AudioRecord could not be initialized");
            }
            audioRecord.startRecording();
            short[] buffer = new short[minBuffer / 2];
            long startTime = System.nanoTime() / 1000000;
            long samples = 0;
            while (pulling) {
                int n = audioRecord.read(buffer, 0, buffer.length);
                if (n < 0) {
                    throw new IOException("AudioRecord.read failed, code " + n);
                }
                byte[] bytes = new byte[n * 2];
                for (int i = 0; i < n; i++) {
                    bytes[i * 2] = (byte) buffer[i];
                    bytes[i * 2 + 1] = (byte) (buffer[i] >> 8);
                }
                out.write(bytes);
                final OnAudioChunkPulledListener l = listener;
                if (l != null) {
                    // The chunk posted here carries no samples, unlike the library's chunk, which
                    // exposes the pulled data and its amplitude.
                    final AudioChunk chunk = new AudioChunk();
                    mainHandler.post(() -> l.onAudioChunkPulled(chunk));
                }
                // A real AudioRecord blocks until samples arrive; keep to real time when it does not.
                samples += n;
                long ahead = samples * 1000L / config.sampleRate - (System.nanoTime() / 1000000 - startTime);
                if (ahead > 0) {
                    try {
                        Thread.sleep(ahead);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        } finally {
            pulling = false;
            try {
                audioRecord.stop();
            } catch (IllegalStateException ignored) {
            }
            audioRecord.release();
        }
    }

    void stop() {
        pulling = false;
    }

    void setListener(OnAudioChunkPulledListener listener) {
        this.listener = listener;
    }

    public static class Default extends PullTransport {
        public Default() {
        }

        public Default setOnAudioChunkPulledListener(OnAudioChunkPulledListener listener) {
            setListener(listener);
            return this;
        }
    }

    public interface OnAudioChunkPulledListener {
        void onAudioChunkPulled(AudioChunk audioChunk);
    }
}
