// Stand-in for the Tencent Cloud ASR SDK (com.tencent.cloud.qcloudasrsdk): the cloud service is replaced by
// Debian's ffmpeg + pocketsphinx_continuous (en-us model), run in processes on a background thread.
package com.tencent.cloud.qcloudasrsdk.recognizer;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.qcloudasrsdk.common.QCloudSourceType;
import com.tencent.cloud.qcloudasrsdk.models.QCloudFileRecognitionParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class QCloudFileRecognizer {
    private static final AtomicLong REQUEST_IDS = new AtomicLong();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private QCloudFileRecognizerListener callback;

    public QCloudFileRecognizer(String appId, String secretId, String secretKey) {
        // Credentials of the cloud service: not needed by the local recognizer.
    }

    public void setCallback(QCloudFileRecognizerListener callback) {
        this.callback = callback;
    }

    public long recognize(QCloudFileRecognitionParams params) {
        final long requestId = REQUEST_IDS.incrementAndGet();
        new Thread(() -> {
            String result = null;
            Exception error = null;
            try {
                result = transcribe(params);
            } catch (Exception e) {
                error = e;
            }
            final String text = result;
            final Exception exception = error;
            mainHandler.post(() -> {
                if (callback != null) {
                    callback.recognizeResult(this, requestId, text, exception == null ? 2 : 3, exception);
                }
            });
        }, "QCloudFileRecognizer").start();
        return requestId;
    }

    private static String transcribe(QCloudFileRecognitionParams params) throws IOException, InterruptedException {
        File input = File.createTempFile("asr-in", null);
        File wav = File.createTempFile("asr-16k", ".wav");
        try {
            if (params.getSourceType() == QCloudSourceType.QCloudSourceTypeData) {
                if (params.getData() == null) {
                    throw new IOException("no audio data");
                }
                Files.write(input.toPath(), params.getData());
            } else {
                String url = params.getUrl();
                if (url == null || url.isEmpty()) {
                    throw new IOException("no audio url");
                }
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    try (InputStream in = new URL(url).openStream()) {
                        Files.copy(in, input.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                } else {
                    File source = url.startsWith("file:") ? new File(URI.create(url)) : new File(url);
                    Files.copy(source.toPath(), input.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            // Unlike the cloud service, which gets the audio over the network, this stub needs the
            // ffmpeg and pocketsphinx_continuous programs on the PATH. If either one is missing,
            // start() throws an IOException, which reaches the callback as status 3.
            run("ffmpeg", "-y", "-loglevel", "error", "-i", input.getPath(), "-ar", "16000", "-ac", "1", "-f", "wav",
                    wav.getPath());
            String text = run("pocketsphinx_continuous", "-infile", wav.getPath(), "-logfn", "/dev/null")
                    .trim().replaceAll("\\s+", " ");
            double seconds = Math.max(0, wav.length() - 44) / 32000.0;
            return String.format(Locale.ROOT, "[0:0.000,%d:%.3f]%s", (int) (seconds / 60), seconds % 60, text);
        } finally {
            input.delete();
            wav.delete();
        }
    }

    private static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output;
        try (InputStream in = process.getInputStream()) {
            output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        int code = process.waitFor();
        if (code != 0) {
            throw new IOException(command[0] + " exited with " + code + ": " + output.trim());
        }
        return output;
    }
}
