package com.qualador.yyxcemf.adde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared helpers for the job tests: real media made with ffmpeg, the main looper pumped while background work runs. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs ffmpeg (fails the test on a non-zero exit) and returns the output file. */
    public static File ffmpeg(File out, String... args) throws Exception {
        // -y is needed because TemporaryFolder.newFile has already created the output file.
        // -loglevel error keeps the failure message short.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out.getAbsolutePath());
        // stderr is merged into stdout so one read drains all output and ffmpeg cannot block on a
        // full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes());
        // The log becomes the assertion message when ffmpeg fails.
        assertEquals(log, 0, p.waitFor());
        return out;
    }

    /** A sine tone of the given length, registered with the shadow MediaPlayer. */
    public static File tone(File dir, String name, double seconds) throws Exception {
        File f = ffmpeg(new File(dir, name), "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds);
        // Seconds to milliseconds for the shadow player: 2 s becomes 2000.
        registerMedia(f, (int) (seconds * 1000));
        return f;
    }

    public static void registerMedia(File f, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** Duration in seconds and stream codecs of a media file, read with ffprobe. */
    public static String probe(File f) throws Exception {
        // ffprobe prints stream codec names before the format duration, so duration() takes the
        // last value. Example: "mpeg4 aac 4.011000" gives 4.011.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=codec_name",
                "-of", "default=nw=1:nk=1", f.getAbsolutePath()).start();
        String out;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            out = String.join(" ", r.lines().toArray(String[]::new));
        }
        p.waitFor();
        return out;
    }

    public static double duration(File f) throws Exception {
        String[] parts = probe(f).split(" ");
        return Double.parseDouble(parts[parts.length - 1]);
    }

    /** Pumps the main looper until the condition holds (background work posts its results there). */
    public static void idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        // Uses wall-clock time because the background work runs on real threads. The sleep gives
        // those threads time to post.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The activity the given one started last, built and resumed the way Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Covers starts made through the application context instead of the activity.
        if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Answers the system picker the activity started last with the files, as ClipData of file:// Uris. */
    public static void pick(Activity a, File... files) {
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        // Needs at least one file; files[0] throws on none.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every MediaPlayer made from now on (each screen makes its own). */
    public static List<MediaPlayer> trackPlayers() {
        List<MediaPlayer> made = new ArrayList<>();
        // Replaces any earlier listener. The returned list fills as players are created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
        return made;
    }

    /** Lets the clock and the players run while background timers post to the main looper. */
    public static void run(long ms) throws InterruptedException {
        // Rounds up to steps of 50 ms. Real time and the looper clock advance together, so players
        // and timers stay in step.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Plays (unless the screen does at start), pauses and waits: the paused place is kept. Plays again and closes the screen: every player it made
     *  is released and nothing ticks on the main thread any more. */
    public static void pauseKeepsPlaceAndCloseReleases(ActivityController<?> c, int playId, List<MediaPlayer> players)
            throws Exception {
        View play = c.get().findViewById(playId);
        // Clicks only if nothing is playing yet; otherwise this click would pause.
        if (players.stream().noneMatch(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED)) play.performClick();
        run(300);
        play.performClick();
        MediaPlayer paused = players.stream()
                .filter(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.PAUSED).findFirst().get();
        int at = paused.getCurrentPosition();
        run(300);
        // A position above 0 proves playback advanced before the pause.
        assertTrue(at > 0);
        assertEquals(at, paused.getCurrentPosition());
        play.performClick();
        run(100);
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        // Looks only at fields declared on the activity's own class, and only at messages with
        // what == 0.
        for (Field f : c.get().getClass().getDeclaredFields()) {
            if (Handler.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                assertFalse("nothing ticks after close", ((Handler) f.get(c.get())).hasMessages(0));
            }
        }
        // END is the state a player reaches once released.
        for (MediaPlayer p : players) assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
    }

    public static File[] files(File dir) {
        File[] list = dir.listFiles();
        // listFiles returns null when the folder does not exist; that is treated as empty.
        return list == null ? new File[0] : list;
    }
}
