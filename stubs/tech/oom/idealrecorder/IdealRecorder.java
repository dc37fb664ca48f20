// Stand-in for IdealRecorder 1.0.3 (tech.oom.idealrecorder): records 16-bit PCM through AudioRecord into a WAV file.
package tech.oom.idealrecorder;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class IdealRecorder {
    private static IdealRecorder instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private String recordFilePath;
    private RecordConfig config = new RecordConfig(MediaRecorder.AudioSource.MIC, 16000,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    private long maxRecordTime = 6000L;
    private StatusListener listener = new StatusListener() {
    };
    private volatile Object session;

    public static synchronized IdealRecorder getInstance() {
        if (instance == null) {
            instance = new IdealRecorder();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public IdealRecorder setRecordFilePath(String path) {
        recordFilePath = path;
        return this;
    }

    public IdealRecorder setRecordConfig(RecordConfig config) {
        this.config = config;
        return this;
    }

    public IdealRecorder setMaxRecordTime(long maxRecordTimeMillis) {
        maxRecordTime = maxRecordTimeMillis;
        return this;
    }

    public IdealRecorder setVolumeInterval(long intervalMillis) {
        // The interval is ignored and no volume is ever reported. Real IdealRecorder uses this
        // interval to pace its onVoiceVolume callbacks.
        return this;
    }

    public IdealRecorder setStatusListener(StatusListener statusListener) {
        listener = statusListener != null ? statusListener : new StatusListener() {
        };
        return this;
    }

    public boolean start() {
        if (session != null) {
            return false;
        }
        if (context != null && context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        final Object s = new Object();
        session = s;
        final RecordConfig cfg = config;
        final String path = recordFilePath;
        final long maxTime = maxRecordTime;
        final StatusListener l = listener;
        new Thread(() -> record(s, cfg, path, maxTime, l), "IdealRecorder").start();
        return true;
    }

    public void stop() {
        session = null;
    }

    private void record(Object s, RecordConfig cfg, String path, long maxTime, StatusListener l) {
        int channels = cfg.channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        int minBuffer = AudioRecord.getMinBufferSize(cfg.sampleRate, cfg.channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = null;
        RandomAccessFile out = null;
        long dataBytes = 0;
        String error = null;
        try {
            if (minBuffer <= 0) {
                throw new IllegalStateException("unsupported record config, code " + minBuffer);
            }
            audioRecord = new AudioRecord(cfg.audioSource, cfg.sampleRate, cfg.channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, minBuffer * 2);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord could not be initialized");
            }
            if (path != null) {
                File parent = new File(path).getAbsoluteFile().getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                out = new RandomAccessFile(path, "rw");
                out.setLength(0);
                out.write(new byte[44]);
            }
            audioRecord.startRecording();
            post(l::onStartRecording);
            short[] buffer = new short[minBuffer / 2];
            long startTime = System.nanoTime() / 1000000;
            long samples = 0;
            while (session == s) {
                int n = audioRecord.read(buffer, 0, buffer.length);
                if (n < 0) {
                    throw new IllegalStateException("AudioRecord.read failed, code " + n);
                }
                if (out != null) {
                    byte[] bytes = new byte[n * 2];
                    for (int i = 0; i < n; i++) {
                        bytes[i * 2] = (byte) buffer[i];
                        bytes[i * 2 + 1] = (byte) (buffer[i] >> 8);
                    }
                    out.write(bytes);
                    dataBytes += bytes.length;
                }
                final short[] data = java.util.Arrays.copyOf(buffer, n);
                post(() -> l.onRecordData(data, n));
                samples += n;
                long now = System.nanoTime() / 1000000;
                // A real AudioRecord blocks until samples arrive; keep to real time when it does not.
                long ahead = samples * 1000L / ((long) cfg.sampleRate * channels) - (now - startTime);
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
                if (System.nanoTime() / 1000000 - startTime >= maxTime) {
                    break;
                }
            }
        } catch (Exception e) {
            // A failure reaches the listener only as onFileSaveFailed, and only when a file path
            // is set. This stub never calls onRecordError, which real IdealRecorder uses to report
            // recording errors.
            error = String.valueOf(e.getMessage());
        } finally {
            if (session == s) {
                session = null;
            }
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (IllegalStateException ignored) {
                }
                audioRecord.release();
            }
            post(l::onStopRecording);
        }
        if (out != null) {
            try {
                out.seek(0);
                out.write(wavHeader(dataBytes, cfg.sampleRate, channels));
                out.close();
            } catch (IOException e) {
                if (error == null) {
                    error = String.valueOf(e.getMessage());
                }
            }
        }
        if (path != null) {
            final String msg = error;
            post(() -> {
                if (msg == null) {
                    l.onFileSaveSuccess(path);
                } else {
                    l.onFileSaveFailed(msg);
                }
            });
        }
    }

    private static byte[] wavHeader(long dataBytes, int sampleRate, int channels) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt((int) (36 + dataBytes)).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels);
        b.putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        b.put("data".getBytes()).putInt((int) dataBytes);
        return b.array();
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    public static class RecordConfig {
        private final int audioSource;
        private final int sampleRate;
        private final int channelConfig;
        private final int audioFormat;

        public RecordConfig(int audioSource, int sampleRate, int channelConfig, int audioFormat) {
            this.audioSource = audioSource;
            this.sampleRate = sampleRate;
            this.channelConfig = channelConfig;
            this.audioFormat = audioFormat;
        }
    }
}
