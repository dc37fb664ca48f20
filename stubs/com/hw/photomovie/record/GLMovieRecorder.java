// Stand-in for PhotoMovie (com.hw.photomovie.record): writes the album video with Debian's ffmpeg (from PATH)
// instead of OpenGL + MediaCodec: one segment per photo, xfade transitions, the music trimmed to the video.
package com.hw.photomovie.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hw.photomovie.PhotoMovie;
import com.hw.photomovie.model.PhotoSource;
import com.hw.photomovie.moviefilter.CameoMovieFilter;
import com.hw.photomovie.moviefilter.GrayMovieFilter;
import com.hw.photomovie.moviefilter.IMovieFilter;
import com.hw.photomovie.moviefilter.LutMovieFilter;
import com.hw.photomovie.render.GLSurfaceMovieRenderer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GLMovieRecorder {

    public interface OnRecordListener {
        void onRecordFinish(boolean success);

        void onRecordProgress(int recordedDuration, int totalDuration);
    }

    static final int PHOTO_MS = 3000;
    static final int TRANSITION_MS = 1000;
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static Boolean hasX264;

    private int width;
    private int height;
    private int bitRate;
    private int frameRate;
    private int iFrameInterval;
    private String outputPath;
    private String musicPath;
    private GLSurfaceMovieRenderer movieRenderer;
    private volatile Exception audioRecordException;

    public GLMovieRecorder(Context context) {
    }

    public void configOutput(int width, int height, int bitRate, int frameRate, int iFrameInterval, String outputPath) {
        if (width <= 0 || height <= 0) {
            width = 720;
            height = 1280;
        }
        this.width = Math.max(2, width & ~1);
        this.height = Math.max(2, height & ~1);
        this.bitRate = bitRate;
        this.frameRate = frameRate > 0 ? frameRate : 30;
        this.iFrameInterval = Math.max(1, iFrameInterval);
        this.outputPath = outputPath;
    }

    public void setMusic(String musicPath) {
        this.musicPath = musicPath;
    }

    public void setDataSource(GLSurfaceMovieRenderer movieRenderer) {
        this.movieRenderer = movieRenderer;
    }

    public Exception getAudioRecordException() {
        return audioRecordException;
    }

    public void startRecord(final OnRecordListener listener) {
        new Thread(() -> {
            boolean success = record(listener);
            post(() -> listener.onRecordFinish(success));
        }, "GLMovieRecorder").start();
    }

    void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    boolean record(final OnRecordListener listener) {
        PhotoMovie movie = movieRenderer != null ? movieRenderer.getPhotoMovie() : null;
        PhotoSource source = movie != null ? movie.getPhotoSource() : null;
        if (source == null || source.size() == 0 || outputPath == null) {
            return false;
        }
        String music = musicPath;
        audioRecordException = null;
        if (music != null && !new File(music).canRead()) {
            audioRecordException = new FileNotFoundException(music);
            music = null;
        }
        int n = source.size();
        final int totalMs = n * PHOTO_MS - (n - 1) * TRANSITION_MS;
        List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-nostdin", "-y"));
        StringBuilder graph = new StringBuilder();
        for (int i = 0; i < n; i++) {
            args.addAll(Arrays.asList("-loop", "1", "-framerate", String.valueOf(frameRate),
                    "-t", seconds(PHOTO_MS), "-i", source.get(i).getPath()));
            graph.append(String.format(Locale.US, "[%d:v]scale=%d:%d:force_original_aspect_ratio=decrease,"
                    + "pad=%d:%d:(ow-iw)/2:(oh-ih)/2,setsar=1,fps=%d,format=yuv420p[p%d];",
                    i, width, height, width, height, frameRate, i));
        }
        String last = "p0";
        for (int i = 1; i < n; i++) {
            graph.append(String.format(Locale.US, "[%s][p%d]xfade=transition=%s:duration=%s:offset=%s[x%d];",
                    last, i, transition(movie), seconds(TRANSITION_MS), seconds(i * (PHOTO_MS - TRANSITION_MS)), i));
            last = "x" + i;
        }
        graph.append('[').append(last).append(']').append(filter(movieRenderer.getMovieFilter())).append("[v]");
        if (music != null) {
            args.addAll(Arrays.asList("-stream_loop", "-1", "-i", music));
        }
        args.addAll(Arrays.asList("-filter_complex", graph.toString(), "-map", "[v]"));
        if (music != null) {
            args.addAll(Arrays.asList("-map", n + ":a?", "-c:a", "aac", "-b:a", "128k"));
        }
        if (x264()) {
            args.addAll(Arrays.asList("-c:v", "libx264", "-preset", "veryfast"));
        } else {
            args.addAll(Arrays.asList("-c:v", "mpeg4"));
        }
        args.addAll(Arrays.asList("-pix_fmt", "yuv420p", "-b:v", String.valueOf(bitRate > 0 ? bitRate : 4000000),
                "-g", String.valueOf(frameRate * iFrameInterval), "-r", String.valueOf(frameRate),
                "-t", seconds(totalMs), "-movflags", "+faststart", outputPath));
        File parent = new File(outputPath).getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        ArrayDeque<String> tail = new ArrayDeque<>();
        try {
            Process process = new ProcessBuilder(args).redirectOutput(new File("/dev/null")).start();
            Reader err = new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8);
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = err.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                String text = line.toString();
                line.setLength(0);
                tail.addLast(text);
                if (tail.size() > 12) {
                    tail.removeFirst();
                }
                Matcher m = TIME.matcher(text);
                if (m.find()) {
                    final int doneMs = (int) Math.min(totalMs, 1000 * (Long.parseLong(m.group(1)) * 3600
                            + Long.parseLong(m.group(2)) * 60 + Double.parseDouble(m.group(3))));
                    post(() -> listener.onRecordProgress(doneMs, totalMs));
                }
            }
            if (process.waitFor() == 0) {
                return true;
            }
        } catch (IOException | InterruptedException e) {
            tail.addLast(e.toString());
        }
        System.err.println("GLMovieRecorder: ffmpeg failed: " + String.join("\n", tail));
        return false;
    }

    /** The library's transition, drawn with the nearest ffmpeg xfade transition. */
    private static String transition(PhotoMovie movie) {
        if (movie.getMovieType() == null) {
            return "fade";
        }
        switch (movie.getMovieType()) {
            case HORIZONTAL_TRANS:
                return "slideleft";
            case VERTICAL_TRANS:
                return "slideup";
            case SCALE_TRANS:
                return "smoothleft";
            case WINDOW:
                return "horzopen";
            case SCALE:
                return "zoomin";
            case THAW:
                return "dissolve";
            default:
                return "fade";
        }
    }

    /** The renderer's filter as ffmpeg filters (LUT looks approximated); Kuwahara and snow are recorded unfiltered. */
    private static String filter(IMovieFilter filter) {
        if (filter instanceof GrayMovieFilter) {
            return "hue=s=0";
        }
        if (filter instanceof CameoMovieFilter) {
            return "hue=s=0,convolution=0m='-1 -1 0 -1 0 1 0 1 1':0bias=128";
        }
        if (filter instanceof LutMovieFilter) {
            switch (((LutMovieFilter) filter).getLutType()) {
                case A:
                    return "curves=preset=vintage";
                case B:
                    return "colorbalance=bs=0.12:bm=0.08:rm=-0.04,eq=brightness=0.04:saturation=0.85";
                case C:
                    return "colorbalance=rs=0.08:rm=0.06:bh=-0.08,eq=saturation=1.2";
                case D:
                    return "curves=preset=cross_process,eq=saturation=1.2";
                default:
                    return "eq=contrast=0.8:brightness=0.06:saturation=0.7";
            }
        }
        return "null";
    }

    private static String seconds(int ms) {
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    private static synchronized boolean x264() {
        if (hasX264 == null) {
            hasX264 = false;
            try {
                Process p = new ProcessBuilder("ffmpeg", "-hide_banner", "-encoders").redirectErrorStream(true).start();
                byte[] out = readAll(p);
                hasX264 = p.waitFor() == 0 && new String(out, StandardCharsets.UTF_8).contains(" libx264 ");
            } catch (IOException | InterruptedException e) {
                hasX264 = false;
            }
        }
        return hasX264;
    }

    private static byte[] readAll(Process p) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int r;
        while ((r = p.getInputStream().read(buffer)) != -1) {
            out.write(buffer, 0, r);
        }
        return out.toByteArray();
    }
}
