/*
 * Tests drive DubActivity end to end under Robolectric, using real media made with the ffmpeg
 * command-line tool. dub() launches the activity with a generated sine-tone effect and pumps the
 * main looper until mixing stops. The tests then read the result from the app's Movies directory
 * through outputs() and measure its loudness with meanVolume(). Every test video carries a silent
 * audio track, so any sound measured in the mix comes from the effect. The video without sound has
 * no audio stream at all, which makes the activity show a QMUIDialog instead of writing a file.
 */
package com.qualador.yyxcemf.adde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qualador.yyxcemf.adde.activity.DubActivity;
import com.qualador.yyxcemf.adde.entity.AudioModel;
import com.zuoye.jinglin.luoxue.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Dub: DubActivity mixes a sound effect into the picked video with ffmpeg and exports it. */
@RunWith(RobolectricTestRunner.class)
public class DubTest {

    /**
     * Gives each test a fresh directory for its video and effect, deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The mix is written here, not to tmp, so the file counts below assume nothing else is in this
     * directory.
     */
    private final File movies = new File(App.getInstance().getMoviesPath());

    /** Starts DubActivity the way TabFrament does, with a local effect (the app's effects are remote mp3s), and waits for the mix. */
    private DubActivity dub(File video) throws Exception {
        // TestSupport.tone also registers the 2-second length with the shadow MediaPlayer, so the
        // activity's player reports 2000 ms for this file.
        File fx = TestSupport.tone(tmp.getRoot(), "fx.wav", 2);
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The model carries the tone's absolute path and a "00:02" length that matches the
        // 2-second tone.
        DubActivity.Companion.start(from, video.getAbsolutePath(), new AudioModel("", "音效", "", "00:02", fx.getAbsolutePath(), 0));
        // next() builds DubActivity from the intent that start() issued through `from`.
        DubActivity dub = TestSupport.next(from, DubActivity.class);
        // Waiting ends in two cases: the progress dialog is no longer showing because mixing
        // finished, or the latest dialog is a QMUIDialog because an error was shown. After 60 s
        // the test fails.
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()
                || ShadowDialog.getLatestDialog() instanceof QMUIDialog, 60_000);
        return dub;
    }

    /**
     * Lists the directory again on every call; TestSupport.files gives an empty array when the
     * directory is missing.
     */
    private List<File> outputs() {
        return Arrays.asList(TestSupport.files(movies));
    }

    @Test
    public void effectIsMixedIntoVideoAndExported() throws Exception {
        // A 4-second 160x120 test pattern with a 4-second silent track; -shortest cuts the output
        // to the shorter input.
        File video = TestSupport.ffmpeg(tmp.newFile("v.mp4"), "-f", "lavfi", "-i", "testsrc=d=4:s=160x120",
                "-f", "lavfi", "-i", "anullsrc=d=4", "-shortest", "-c:v", "mpeg4", "-c:a", "aac");
        DubActivity dub = dub(video);
        // Exactly one mix is written.
        assertEquals(1, outputs().size());
        File out = outputs().get(0);
        String probe = TestSupport.probe(out);
        // The probe text, codec names and duration joined by spaces, doubles as the failure
        // message.
        assertTrue(probe, probe.contains("aac") && probe.contains("mpeg4"));
        // The mix keeps the video's 4 s length (within 0.3 s), not the effect's 2 s.
        assertEquals(4.0, TestSupport.duration(out), 0.3);
        // the video's own track is silent: what is heard in the first two seconds is the effect
        assertTrue(meanVolume(out, 0, 2) > -50); // silence would be about -91 dB

        // The 200 ms of looper time lets the export post its toast and media scan.
        dub.findViewById(R.id.top_bar_right_image).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("导出成功~", ShadowToast.getTextOfLatestToast());
        // The scanned path is the mix file itself in the Movies directory.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getAbsolutePath()));
        assertTrue(dub.isFinishing());
    }

    @Test
    public void trimmingTheEffectMixesAgain() throws Exception {
        File video = TestSupport.ffmpeg(tmp.newFile("v.mp4"), "-f", "lavfi", "-i", "testsrc=d=4:s=160x120",
                "-f", "lavfi", "-i", "anullsrc=d=4", "-shortest", "-c:v", "mpeg4", "-c:a", "aac");
        DubActivity dub = dub(video);
        View left = dub.findViewById(R.id.iv_cut_left);
        float half = dub.findViewById(R.id.iv_cut_right).getX() / 2;
        // MotionEvent.obtain takes (downTime, eventTime, action, x, y, metaState): the handle is
        // pressed at x 0 and dragged to half the right handle's x.
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, half, 0, 0));
        // Keeps the first mix's dialog, so the wait below ends only after a new dialog, the one
        // for the re-mix, has appeared and closed.
        Dialog first = ShadowDialog.getLatestDialog();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != first && !ShadowDialog.getLatestDialog().isShowing(), 30_000);
        assertEquals(1, outputs().size()); // the new mix replaces the earlier one
        File out = outputs().get(0);
        // only the effect's second half is left: heard in the first second, no longer after it
        assertTrue(meanVolume(out, 0.1, 0.8) > -50);
        assertTrue(meanVolume(out, 1.2, 1.9) < -60);
    }

    @Test
    public void videoWithoutSoundShowsError() throws Exception {
        // Video only, 2 s long, with no audio stream.
        File mute = TestSupport.ffmpeg(tmp.newFile("m.mp4"), "-f", "lavfi", "-i", "testsrc=d=2:s=160x120", "-c:v", "mpeg4");
        // dub() returns here because the latest dialog is a QMUIDialog.
        dub(mute);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof QMUIDialog && d.isShowing());
        assertTrue(outputs().isEmpty());
    }

    /** Mean volume in dB of the file between the two seconds. */
    private static double meanVolume(File f, double from, double to) throws Exception {
        // -ss and -to placed before -i limit the input to the window. volumedetect writes its
        // stats to the log, the null muxer discards the decoded output, and stderr is merged so
        // the stats can be read.
        Process p = new ProcessBuilder("ffmpeg", "-ss", "" + from, "-to", "" + to, "-i", f.getAbsolutePath(),
                "-af", "volumedetect", "-f", "null", "-").redirectErrorStream(true).start();
        // Reads the whole log before waitFor, so ffmpeg cannot block on a full pipe.
        String log = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        // With DOTALL the pattern keeps only the number after "mean_volume:"; for example,
        // "mean_volume: -23.4 dB" gives -23.4. If that line is missing, the whole log is left and
        // parseDouble throws, which fails the test.
        return Double.parseDouble(log.replaceAll("(?s).*mean_volume: (-?[\\d.]+) dB.*", "$1"));
    }
}
