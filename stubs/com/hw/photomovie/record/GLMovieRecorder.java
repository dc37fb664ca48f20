// Stand-in for PhotoMovie (com.hw.photomovie.record): writes the album video with Debian's ffmpeg (from PATH)
// (through the RxFFmpeg stand-in) instead of OpenGL + MediaCodec: one segment per photo, xfade transitions, the music trimmed to the video.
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

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

/**
 * Builds one ffmpeg command from the renderer's photos, movie type and filter and runs it, so the
 * video only comes as close to PhotoMovie's output as those ffmpeg filters do; PhotoMovie instead
 * draws every frame with its own renderer.
 */
public class GLMovieRecorder {

    public interface OnRecordListener {
        void onRecordFinish(boolean success);

        void onRecordProgress(int recordedDuration, int totalDuration);
    }

    static final int PHOTO_MS = 3000;
    static final int TRANSITION_MS = 1000;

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
        PhotoMovie movie = movieRenderer != null ? movieRenderer.getPhotoMovie() : null;
        PhotoSource source = movie != null ? movie.getPhotoSource() : null;
        if (source == null || source.size() == 0 || outputPath == null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onRecordFinish(false));
            return;
        }
        String music = musicPath;
        audioRecordException = null;
        if (music != null && !new File(music).canRead()) {
            audioRecordException = new FileNotFoundException(music);
            music = null;
        }
        int n = source.size();
        // Each photo gets a fixed 3000 ms and overlaps the next by 1000 ms, so the length depends
        // on the photo count alone, not on the movie's segments as in PhotoMovie. For example, 4
        // photos give 4*3000 - 3*1000 = 9000 ms, and the xfade offsets come out at 2000, 4000 and
        // 6000 ms.
        final int totalMs = n * PHOTO_MS - (n - 1) * TRANSITION_MS;
        RxFFmpegCommandList args = new RxFFmpegCommandList();
        StringBuilder graph = new StringBuilder();
        for (int i = 0; i < n; i++) {
            args.append("-loop").append("1").append("-framerate").append(String.valueOf(frameRate))
                    .append("-t").append(seconds(PHOTO_MS)).append("-i").append(source.get(i).getPath());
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
            args.append("-stream_loop").append("-1").append("-i").append(music);
        }
        args.append("-filter_complex").append(graph.toString()).append("-map").append("[v]");
        if (music != null) {
            args.append("-map").append(n + ":a?").append("-c:a").append("aac").append("-b:a").append("128k");
        }
        args.append("-c:v").append("libx264").append("-preset").append("veryfast").append("-pix_fmt").append("yuv420p")
                .append("-b:v").append(String.valueOf(bitRate > 0 ? bitRate : 4000000))
                .append("-g").append(String.valueOf(frameRate * iFrameInterval)).append("-r").append(String.valueOf(frameRate))
                .append("-t").append(seconds(totalMs)).append("-movflags").append("+faststart").append(outputPath);
        File parent = new File(outputPath).getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(args.build()).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                listener.onRecordFinish(true);
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                listener.onRecordProgress((int) Math.min(totalMs, progressTime / 1000), totalMs);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String message) {
                System.err.println("GLMovieRecorder: ffmpeg failed: " + message);
                listener.onRecordFinish(false);
            }
        });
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
}
