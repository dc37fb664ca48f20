// Stand-in for FFmpegCommand (AnJoiner, com.coder.ffmpeg.jni): runs Debian's ffmpeg (from PATH) in a process.
package com.coder.ffmpeg.jni;

import com.coder.ffmpeg.call.IFFmpegCallBack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegCommand {

    /** Runs the command (leading "ffmpeg" optional) synchronously; returns ffmpeg's exit code, -1 if it can't run. */
    public static int runCmd(String[] cmd, IFFmpegCallBack callBack) {
        // callBack is ignored here; the library reports progress and completion through it.
        List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-nostdin"));
        int first = cmd.length > 0 && "ffmpeg".equals(cmd[0]) ? 1 : 0;
        args.addAll(Arrays.asList(cmd).subList(first, cmd.length));
        Process process = null;
        try {
            process = new ProcessBuilder(args).redirectOutput(new File("/dev/null")).start();
            InputStream err = process.getErrorStream();
            byte[] buffer = new byte[8192];
            while (err.read(buffer) != -1) {
                // drain stderr so ffmpeg never blocks on a full pipe
            }
            return process.waitFor();
        } catch (IOException e) {
            return -1;
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
