/*
 * Tests the clip screens: crop, adjust, audio extract, speed and fade. Each is reached through its
 * own start() method and saved with ffmpeg into the app's music folder. launch turns a start()
 * call into a running activity. drag, choose and the tone and speed buttons set up a job, and save
 * clicks save and returns the single new file. The file's codec, rate, length and loudness are
 * then probed with ffprobe and ffmpeg. tipOnSave covers saves that must be refused: it checks that
 * no file appears and returns the dialog text.
 */
package com.qualador.yyxcemf.adde.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualador.yyxcemf.adde.App;
import com.qualador.yyxcemf.adde.TestSupport;
import com.quexin.pickmedialib.MediaModel;
import com.zuoye.jinglin.luoxue.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

/** Crop, ringtone/adjust, extract audio, speed and fade: each started with its own start(), saved through ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class ClipJobsTest {

    /**
     * Each test gets an empty folder for its source tones and video, removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grant() {
        // Storage permissions are granted before any screen starts, so it does not ask for them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private <T extends Activity> T open(Class<T> cls, BiConsumer<Context, MediaModel> start, File media) {
        return launch(cls, start, media).get();
    }

    /**
     * Runs the given start() with a model for the file, then builds the activity from the intent
     * it started.
     */
    private <T extends Activity> ActivityController<T> launch(Class<T> cls, BiConsumer<Context, MediaModel> start, File media) {
        MediaModel model = new MediaModel();
        model.setPath(media.getAbsolutePath());
        model.setName(media.getName());
        start.accept(app, model);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The intent must target the expected activity, so a start() that opens the wrong screen
        // fails here.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        // Lets work posted during setup, such as player preparation, run before the test acts.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Drags a crop handle by a fraction of the crop track's width. */
    private static void drag(Activity a, int handleId, float fraction) {
        View handle = a.findViewById(handleId);
        // The right handle's x is used as the track width: with it at x = 800, a fraction of 0.25
        // moves the handle 200 px.
        float dx = fraction * a.findViewById(R.id.iv_crop_right).getX();
        long t = SystemClock.uptimeMillis();
        // Only DOWN and MOVE are sent; the handle follows the move without an UP.
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, dx, 0, 0));
    }

    /** Clicks save and waits for the activity to finish; returns the one new file in the music folder. */
    private static File save(Activity a, int buttonId) throws Exception {
        File dir = new File(App.getInstance().getMusicPath());
        File[] before = TestSupport.files(dir);
        a.findViewById(buttonId).performClick();
        // Saving is asynchronous, and the screen finishes when it is done, so the test waits up to
        // 60 s for that.
        TestSupport.idleUntil(a::isFinishing, 60_000);
        File[] after = TestSupport.files(dir);
        // Exactly one file must have been added to the music folder.
        assertEquals(before.length + 1, after.length);
        for (File f : after) if (!Arrays.asList(before).contains(f)) return f;
        throw new AssertionError();
    }

    /** Clicks save and returns the tip shown; no file may appear. */
    private static String tipOnSave(Activity a, int buttonId) {
        // Clears earlier dialogs, so a missing tip reads as an empty string, not stale text.
        ShadowDialog.reset();
        int before = TestSupport.files(new File(App.getInstance().getMusicPath())).length;
        a.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A refused save must leave the music folder's file count unchanged.
        assertEquals(before, TestSupport.files(new File(App.getInstance().getMusicPath())).length);
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : text(d.getWindow().getDecorView());
    }

    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        // Texts are joined with no separator, so the result can equal a single tip exactly.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** One ffprobe entry (e.g. stream=sample_rate) of a file's first audio stream. */
    private static String probe(File f, String entry) throws Exception {
        // Prints only the value of the first audio stream's entry, with no key or section header.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries", entry,
                "-of", "default=nw=1:nk=1", f.getAbsolutePath()).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    /** Mean volume in dB of a 0.2 s window starting at the given second. */
    private static double volumeAt(File f, double at) throws Exception {
        // -ss before -i seeks in the input; volumedetect measures 0.2 s from that point and writes
        // no output file.
        Process p = new ProcessBuilder("ffmpeg", "-hide_banner", "-ss", "" + at, "-t", "0.2", "-i", f.getAbsolutePath(),
                "-af", "volumedetect", "-f", "null", "-").redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        // Takes the number after mean_volume from the log; if the line is missing, the whole log
        // is left and parseDouble throws.
        return Double.parseDouble(log.replaceAll("(?s).*mean_volume: (-?[0-9.]+) dB.*", "$1"));
    }

    /** In the bottom-sheet list opened by the given view, picks the row and confirms. */
    private static void choose(Activity a, int openerId, int row) {
        a.findViewById(openerId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView list = d.findViewById(R.id.recycler_adjust);
        // Selects the row in the sheet's list, then the next button confirms the choice.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        d.findViewById(R.id.next_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cropSavesTheChosenSpan() throws Exception {
        // A 4 s tone: the left handle moves in 25% and the right one back 25%, so 1 s to 3 s, 2.0
        // s, is kept.
        CropActivity a = open(CropActivity.class, CropActivity.Companion::start, TestSupport.tone(tmp.getRoot(), "a.wav", 4));
        drag(a, R.id.iv_crop_left, 0.25f);
        drag(a, R.id.iv_crop_right, -0.25f);
        File out = save(a, R.id.btn_save);
        assertEquals("mp3", probe(out, "stream=codec_name"));
        assertEquals(2.0, TestSupport.duration(out), 0.15);
    }

    @Test
    public void adjustSavesWithChosenSampleRateAndBitRate() throws Exception {
        AdjustActivity a = open(AdjustActivity.class, AdjustActivity.Launcher::start, TestSupport.tone(tmp.getRoot(), "a.wav", 4.5));
        // Row 6 of the sample-rate list gives 12000 Hz and row 2 of the bit-rate list about 64
        // kb/s, within 8 kb/s.
        choose(a, R.id.qtv_ar, 6);
        choose(a, R.id.qtv_ab, 2);
        File out = save(a, R.id.topbar_next_ib);
        assertEquals("12000", probe(out, "stream=sample_rate"));
        assertEquals(64000, Integer.parseInt(probe(out, "stream=bit_rate")), 8000);
        assertEquals(4.5, TestSupport.duration(out), 0.15);
    }

    @Test
    public void extractSavesTheVideosAudioSpan() throws Exception {
        // A 4.6 s video whose audio is a 440 Hz sine, with -shortest so both streams end together.
        File video = TestSupport.ffmpeg(new File(tmp.getRoot(), "v.mp4"), "-f", "lavfi", "-i", "testsrc=duration=4.6:size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=4.6", "-c:v", "mpeg4", "-c:a", "aac", "-shortest");
        TestSupport.registerMedia(video, 4600);
        AudioActivity a = open(AudioActivity.class, AudioActivity.Companion::start, video);
        // Moving the start in by 25% keeps 4.6 × 0.75 = 3.45 s.
        drag(a, R.id.iv_crop_left, 0.25f);
        File out = save(a, R.id.qib_save);
        // The summary's first word must be mp3, and it must have exactly two words.
        assertEquals("mp3", TestSupport.probe(out).split(" ")[0]);
        assertEquals(2, TestSupport.probe(out).split(" ").length);
        assertEquals(3.45, TestSupport.duration(out), 0.15);
    }

    @Test
    public void speedAndToneSave() throws Exception {
        File src = TestSupport.tone(tmp.getRoot(), "a.wav", 4.6);
        SpeedActivity a = open(SpeedActivity.class, SpeedActivity.Companion::start, src);
        // Four presses of the speed button take the speed to 2.0.
        for (int i = 0; i < 4; i++) a.findViewById(R.id.qib_add_speed).performClick();
        drag(a, R.id.iv_crop_left, 0.25f); // keep from 1.15 s to the end
        assertEquals("2.0", ((TextView) a.findViewById(R.id.tv_speed_v)).getText().toString());
        File out = save(a, R.id.btCut);
        assertEquals("mp3", probe(out, "stream=codec_name"));
        // The 3.45 s span at double speed lasts 3.45 / 2 = 1.725 s.
        assertEquals(3.45 / 2, TestSupport.duration(out), 0.1);
        assertTrue("the source file is kept", src.exists());
        // a tone change alone keeps the length (the source is 44.1 kHz)
        SpeedActivity b = open(SpeedActivity.class, SpeedActivity.Companion::start, src);
        b.findViewById(R.id.qib_add_tone).performClick();
        b.findViewById(R.id.qib_add_tone).performClick();
        // Two presses of the tone button, with no speed change, keep the 4.6 s length.
        assertEquals(4.6, TestSupport.duration(save(b, R.id.btCut)), 0.1);
        // another file resets the span: moving the right handle then keeps the start at 0
        SpeedActivity c = open(SpeedActivity.class, SpeedActivity.Companion::start, src);
        drag(c, R.id.iv_crop_left, 0.25f);
        // Picking a new 4 s file resets the span, so the earlier left drag no longer applies.
        c.findViewById(R.id.selAudio).performClick();
        TestSupport.pick(c, TestSupport.tone(tmp.getRoot(), "b.wav", 4));
        drag(c, R.id.iv_crop_right, -0.25f);
        // With the right handle pulled in 25% of the new file, 0 to 3 s is kept and the label
        // shows 3 s.
        assertEquals("已选：00:00:03", ((TextView) c.findViewById(R.id.tv_crop)).getText().toString());
    }

    @Test
    public void fadeSavesAFadedFile() throws Exception {
        File tone = TestSupport.tone(tmp.getRoot(), "a.wav", 6.5);
        FadeActivity a = open(FadeActivity.class, FadeActivity.Launcher::start, tone);
        // One press each adds a fade in and a fade out.
        a.findViewById(R.id.qib_add_in).performClick();
        a.findViewById(R.id.qib_add_out).performClick();
        File out = save(a, R.id.saveButton);
        assertEquals(6.5, TestSupport.duration(out), 0.15);
        // The middle of the file is the full-volume reference.
        double middle = volumeAt(out, 3);
        // Both ends must be at least 6 dB quieter than the middle.
        assertTrue(volumeAt(out, 0) < middle - 6);
        assertTrue(volumeAt(out, 6.25) < middle - 6);
        // a fade-out alone leaves the start at full volume
        FadeActivity b = open(FadeActivity.class, FadeActivity.Launcher::start, tone);
        b.findViewById(R.id.qib_add_out).performClick();
        out = save(b, R.id.saveButton);
        // With only a fade out, the window at 0.3 s is within 1 dB of the middle.
        assertEquals(volumeAt(out, 3), volumeAt(out, 0.3), 1);
        assertTrue(volumeAt(out, 6.25) < middle - 6);
        // the fades follow a span that starts later; a new span frees the fade buttons that reached their maximum
        FadeActivity c = open(FadeActivity.class, FadeActivity.Launcher::start, tone);
        c.findViewById(R.id.qib_add_in).performClick();
        c.findViewById(R.id.qib_add_in).performClick();
        // Two presses of fade in reach its maximum and disable the button.
        assertFalse(c.findViewById(R.id.qib_add_in).isEnabled());
        drag(c, R.id.iv_crop_left, 0.25f);
        // Moving the span start re-enables the button.
        assertTrue(c.findViewById(R.id.qib_add_in).isEnabled());
        c.findViewById(R.id.qib_add_in).performClick();
        out = save(c, R.id.saveButton);
        // The saved file starts at the moved span and still begins quieter than its middle.
        assertTrue(volumeAt(out, 0) < volumeAt(out, 3) - 6);
    }

    @Test
    public void pauseKeepsThePlaceAndClosingReleasesPlayerAndTimer() throws Exception {
        File tone = TestSupport.tone(tmp.getRoot(), "a.wav", 4);
        List<MediaPlayer> players = TestSupport.trackPlayers();
        // Each screen is checked with its own play button; players is shared, so every player
        // created is tracked.
        TestSupport.pauseKeepsPlaceAndCloseReleases(launch(CropActivity.class, CropActivity.Companion::start, tone), R.id.play_iv, players);
        TestSupport.pauseKeepsPlaceAndCloseReleases(launch(AdjustActivity.class, AdjustActivity.Launcher::start, tone), R.id.play_iv, players);
        TestSupport.pauseKeepsPlaceAndCloseReleases(launch(AudioActivity.class, AudioActivity.Companion::start, tone), R.id.qib_play, players);
        TestSupport.pauseKeepsPlaceAndCloseReleases(launch(SpeedActivity.class, SpeedActivity.Companion::start, tone), R.id.iBPlay, players);
        TestSupport.pauseKeepsPlaceAndCloseReleases(launch(FadeActivity.class, FadeActivity.Launcher::start, tone), R.id.playButton, players);
    }

    @Test
    public void tooShortOrUnchangedShowsTipAndSavesNothing() throws Exception {
        File tone = TestSupport.tone(tmp.getRoot(), "a.wav", 4);
        CropActivity crop = open(CropActivity.class, CropActivity.Companion::start, tone);
        // 45% in from each side of a 4 s tone leaves 1.8 s to 2.2 s, only 0.4 s, below the 1 s
        // minimum.
        drag(crop, R.id.iv_crop_left, 0.45f);
        drag(crop, R.id.iv_crop_right, -0.45f);
        assertEquals("裁剪时长最短1秒钟", tipOnSave(crop, R.id.btn_save));

        SpeedActivity speed = open(SpeedActivity.class, SpeedActivity.Companion::start, tone);
        // With no speed, tone or span change, saving is refused as unchanged.
        assertEquals("未改变，无需保存", tipOnSave(speed, R.id.btCut));
        speed.findViewById(R.id.qib_add_tone).performClick();
        // A tone change makes the job savable, but 90% in from the left leaves only 0.4 s, so it
        // is refused for length.
        drag(speed, R.id.iv_crop_left, 0.9f);
        assertEquals("裁剪时长最短1秒钟", tipOnSave(speed, R.id.btCut));

        FadeActivity fade = open(FadeActivity.class, FadeActivity.Launcher::start, tone);
        // With no fade added, saving is refused as unchanged.
        assertEquals("未改变，无需保存", tipOnSave(fade, R.id.saveButton));
    }
}
