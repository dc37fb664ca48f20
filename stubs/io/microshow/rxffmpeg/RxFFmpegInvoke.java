// Stand-in for RxFFmpeg (io.microshow:rxffmpeg): runs Debian's ffmpeg (from PATH) in a process instead of the
// bundled native one; progress comes from ffmpeg's "time=" lines against the input's "Duration:".
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class RxFFmpegInvoke {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+:\\d+:\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+:\\d+:\\d+(?:\\.\\d+)?)");
    private static final Scheduler MAIN = Schedulers.from(r -> new Handler(Looper.getMainLooper()).post(r));
    private static RxFFmpegInvoke instance;
    private volatile boolean debug;

    public static synchronized RxFFmpegInvoke getInstance() {
        if (instance == null) {
            instance = new RxFFmpegInvoke();
        }
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public Flowable<RxFFmpegProgress> runCommandRxJava(final String[] command) {
        return Flowable.create((FlowableEmitter<RxFFmpegProgress> emitter) -> run(command, emitter), BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(MAIN);
    }

    void run(String[] command, FlowableEmitter<RxFFmpegProgress> emitter) {
        List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-nostdin"));
        int first = command.length > 0 && "ffmpeg".equals(command[0]) ? 1 : 0;
        args.addAll(Arrays.asList(command).subList(first, command.length));
        long limitUs = -1;
        for (int i = 0; i + 1 < args.size(); i++) {
            if ("-t".equals(args.get(i))) {
                limitUs = parseTime(args.get(i + 1));
            }
        }
        ArrayDeque<String> tail = new ArrayDeque<>();
        try {
            // Unlike the library, which runs its bundled ffmpeg in the app's own process, this
            // stub starts a separate ffmpeg process. Its standard output goes to /dev/null, and
            // cancelling the Flowable destroys that process.
            Process process = new ProcessBuilder(args).redirectOutput(new File("/dev/null")).start();
            emitter.setCancellable(process::destroy);
            long totalUs = -1;
            Reader err = new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8);
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = err.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                if (line.length() == 0) {
                    continue;
                }
                String text = line.toString();
                line.setLength(0);
                if (debug) {
                    System.out.println("RxFFmpeg: " + text);
                }
                tail.addLast(text);
                if (tail.size() > 12) {
                    tail.removeFirst();
                }
                Matcher m = DURATION.matcher(text);
                if (totalUs < 0 && m.find()) {
                    totalUs = parseTime(m.group(1));
                    if (limitUs > 0 && (totalUs <= 0 || limitUs < totalUs)) {
                        totalUs = limitUs;
                    }
                }
                m = TIME.matcher(text);
                if (m.find()) {
                    long timeUs = parseTime(m.group(1));
                    int progress = totalUs > 0 ? (int) Math.min(100, Math.max(0, timeUs * 100 / totalUs)) : 0;
                    emitter.onNext(new RxFFmpegProgress(progress, timeUs));
                }
            }
            int exit = process.waitFor();
            if (exit == 0) {
                emitter.onComplete();
            } else {
                emitter.tryOnError(new IOException("ffmpeg exited with " + exit + ": " + String.join("\n", tail)));
            }
        } catch (IOException | InterruptedException e) {
            emitter.tryOnError(e);
        }
    }

    /** "hh:mm:ss.xx" or plain seconds -> microseconds; -1 if unreadable. */
    static long parseTime(String s) {
        try {
            double seconds = 0;
            for (String part : s.split(":")) {
                seconds = seconds * 60 + Double.parseDouble(part);
            }
            return (long) (seconds * 1_000_000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
