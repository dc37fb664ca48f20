// Stand-in for maple RecordWav (com.maple.recorder.recording): records into a WAV file, header fixed up at stop.
package com.maple.recorder.recording;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Only starts and stops; the library's recorder can also pause and resume.
 */
public final class Recorder {
    private final File file;
    private final AudioRecordConfig config;
    private final PullTransport pullTransport;
    private Thread thread;

    Recorder(File file, AudioRecordConfig config, PullTransport pullTransport) {
        this.file = file;
        this.config = config;
        this.pullTransport = pullTransport;
    }

    public void startRecording() {
        if (thread != null && thread.isAlive()) {
            return;
        }
        pullTransport.pulling = true;
        thread = new Thread(() -> {
            try {
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                    out.write(new byte[44]);
                    pullTransport.start(config, out);
                } finally {
                    writeWavHeader();
                }
            } catch (IOException | RuntimeException e) {
                Log.e("Recorder", "recording failed", e);
            }
        }, "MsRecorder");
        thread.start();
    }

    public void stopRecording() {
        pullTransport.stop();
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void writeWavHeader() throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            long dataBytes = Math.max(0, raf.length() - 44);
            int rate = config.sampleRate;
            ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes()).putInt((int) (36 + dataBytes)).put("WAVE".getBytes());
            b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
            b.putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
            b.put("data".getBytes()).putInt((int) dataBytes);
            raf.seek(0);
            raf.write(b.array());
        }
    }
}
