/*
 * Exercises four voice features under Robolectric: speech to text on a picked file, recording to
 * text, the voice changer and the plain recorder. Spoken input is made with espeak-ng, reshaped
 * with ffmpeg and, for the recorders, played into the shadow AudioRecord as a fake microphone by
 * feed. Each test clicks the real views, then waits in real time, because recording and
 * recognition run off the main thread. It then checks files in the app's music and temp folders,
 * WAV headers, the clipboard, toasts and the text of the latest dialog. The setup and cleanup
 * around each test keep the IdealRecorder singleton initialised before use and stopped afterwards.
 */
package com.qualador.yyxcemf.adde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualador.yyxcemf.adde.activity.LuyinActivity;
import com.qualador.yyxcemf.adde.activity.TextActivity;
import com.qualador.yyxcemf.adde.fragment.SoundChangeFragment;
import com.qualador.yyxcemf.adde.fragment.SoundRecordFragment;
import com.qualador.yyxcemf.adde.view.WaveView;
import com.quexin.pickmedialib.MediaModel;
import com.zuoye.jinglin.luoxue.R;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import tech.oom.idealrecorder.IdealRecorder;

/**
 * Speech to text (TextActivity), record to text (LuyinActivity), voice changer (SoundChangeFragment) and recorder
 * (SoundRecordFragment): spoken input made with espeak-ng, fed to the recorders through the shadow AudioRecord.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    /**
     * Gives each test an empty folder for its generated speech and tone files, deleted when the
     * test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grant() {
        // Granted before any screen is built, so the recorder and file screens find the
        // permissions already held instead of asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        IdealRecorder.getInstance().init(app); // MainActivity does this at start
    }

    @After
    public void cleanUp() {
        // Drops the source installed by feed, so a later test cannot read samples left over from
        // this one.
        ShadowAudioRecord.clearSource();
        IdealRecorder.getInstance().stop(); // a singleton: a failed test mustn't leave it recording
    }

    // ---- job 16: speech to text ----

    @Test
    public void cropIsRecognizedShownAndCopied() throws Exception {
        // Speech at 22050 Hz; openText registers its real duration with the shadow player, so the
        // default crop span covers the whole clip.
        TextActivity a = openText(speech("speech.wav", "-ar", "22050"));
        a.findViewById(R.id.btnCrop).performClick();
        TextView content = a.findViewById(R.id.et_content);
        // Recognition finishes asynchronously, so the test waits up to 60 s for any text in the
        // content field.
        TestSupport.idleUntil(() -> content.length() > 0, 60_000);
        // Only checks that some lowercase Latin letter came back, not the exact words.
        assertTrue(content.getText().toString().matches(".*[a-z].*"));
        assertEquals(0, TestSupport.files(new File(App.getInstance().getTempPath())).length); // cut span removed

        // Copying must put exactly the shown text on the clipboard and show a confirmation tip.
        a.findViewById(R.id.imgCopy).performClick();
        assertEquals(content.getText().toString(), clip());
        assertTrue(tip().contains("复制成功"));
    }

    /**
     * Worked size: 340 s at 128 kb/s is 340 × 128000 / 8 = 5,440,000 bytes, above 5 × 1024 × 1024
     * = 5,242,880, so the cut takes the large-file branch.
     */
    @Test
    public void over5MbGoesThroughUpload() throws Exception {
        // 340 s of 44.1 kHz stereo -> the cut mp3 (128 kb/s) is over 5 MB
        TextActivity a = openText(speech("long.wav", "-af", "apad=whole_dur=340", "-ar", "44100", "-ac", "2"));
        a.findViewById(R.id.btnCrop).performClick();
        TextView content = a.findViewById(R.id.et_content);
        TestSupport.idleUntil(() -> content.length() > 0, 120_000);
        // That branch leaves one file in the cache's oss folder, and its size proves the large
        // path was the one taken.
        File[] stored = TestSupport.files(new File(app.getCacheDir(), "oss"));
        assertEquals(1, stored.length);
        assertTrue(stored[0].length() > 5 * 1024 * 1024);
        assertTrue(content.getText().toString().matches(".*[a-z].*"));
    }

    @Test
    public void textRules() throws Exception {
        // A 0.8 s sine is below the 1 s minimum crop, and its untouched content field tests the
        // empty-copy case.
        TextActivity a = openText(TestSupport.ffmpeg(tmp.newFile("short.wav"), "-f", "lavfi", "-i", "sine=duration=0.8"));
        a.findViewById(R.id.imgCopy).performClick();
        assertTrue(tip().contains("无可复制内容"));
        // After the refused copy the clipboard must still have no clip at all.
        assertFalse(((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        a.findViewById(R.id.btnCrop).performClick();
        assertTrue(tip().contains("裁剪时长最短1秒钟"));
        // A refused crop must not leave a cut file in the temp folder.
        assertEquals(0, TestSupport.files(new File(App.getInstance().getTempPath())).length);

        // 4096 zero bytes named as mp3 and registered as 3000 ms, so the length check passes and
        // the error tip comes from the cut itself.
        File broken = tmp.newFile("broken.mp3");
        Files.write(broken.toPath(), new byte[4096]);
        a = openText(broken, 3000);
        a.findViewById(R.id.btnCrop).performClick();
        TestSupport.idleUntil(() -> tip().contains("音频有误"), 30_000);
    }

    @Test
    public void textPauseKeepsThePlaceAndClosingReleasesThePlayer() throws Exception {
        File tone = TestSupport.tone(tmp.getRoot(), "a.wav", 4);
        // Players created from here on are collected, so the shared helper can check that closing
        // the screen releases them.
        List<MediaPlayer> players = TestSupport.trackPlayers();
        TestSupport.pauseKeepsPlaceAndCloseReleases(launchText(tone, 4000), R.id.imgPlay, players);
    }

    // ---- job 17: record to text ----

    @Test
    public void recordingIsRecognizedShownAndCopied() throws Exception {
        // setup() runs create, start and resume, so the record button is live at once.
        LuyinActivity a = Robolectric.buildActivity(LuyinActivity.class, new Intent(app, LuyinActivity.class)).setup().get();
        // The recorder under test reads at 22050 Hz, so the speech is resampled to that rate
        // before it is fed.
        feed(speech("say.wav"), 22050);
        a.findViewById(R.id.btn_record).performClick();
        // The recorder reads on its own thread, so 3.5 s of real time must pass, not just looper
        // time.
        waitReal(3500);
        a.findViewById(R.id.btn_record).performClick();
        TextView text = a.findViewById(R.id.ed_to_text);
        TestSupport.idleUntil(() -> text.length() > 0, 60_000);
        assertTrue(text.getText().toString().matches(".*[a-z].*"));

        // Exactly one take, named record_*.wav, must be in the music folder.
        File[] wavs = TestSupport.files(new File(App.getInstance().getMusicPath()));
        assertEquals(1, wavs.length);
        assertTrue(wavs[0].getName().matches("record_.*\\.wav"));
        // The take must be a 22050 Hz mono 16-bit WAV lasting between 3 and 6 seconds.
        assertWav(wavs[0], 22050, 3, 6);

        a.findViewById(R.id.btn_copy).performClick();
        assertEquals(text.getText().toString(), clip());
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordRules() throws Exception {
        LuyinActivity a = Robolectric.buildActivity(LuyinActivity.class, new Intent(app, LuyinActivity.class)).setup().get();
        // With nothing recognised yet, copy refuses with a toast.
        a.findViewById(R.id.btn_copy).performClick();
        assertEquals("没有可以复制的内容！", ShadowToast.getTextOfLatestToast());

        // reset while recording: stops, keeps the file, recognizes nothing
        feed(speech("say.wav"), 22050);
        a.findViewById(R.id.btn_record).performClick();
        waitReal(2000);
        a.findViewById(R.id.btn_reset).performClick();
        assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
        // The duration label is back at zero right after the reset.
        assertEquals("00:00:00", ((TextView) a.findViewById(R.id.tv_sound_record_duration)).getText().toString());
        File wav = TestSupport.files(new File(App.getInstance().getMusicPath()))[0];
        // The take is kept: its header gets finalised even though the recording was reset.
        awaitSaved(wav);
        // Three more real seconds give any recognition time to start, so the empty field and
        // missing progress tip prove none was run.
        waitReal(3000);
        assertEquals(0, ((TextView) a.findViewById(R.id.ed_to_text)).length());
        assertFalse(tip().contains("正在转文字"));
    }

    // ---- job 22: voice changer ----

    @Test
    public void voiceChangerRecordsAppliesEffectAndSaves() throws Exception {
        // The fragment is hosted in a bare FragmentActivity, so no app navigation is needed.
        View v = host(new SoundChangeFragment());
        // The voice changer records at 44100 Hz, so the fed samples use that rate.
        feed(speech("say.wav"), 44100);
        v.findViewById(R.id.i_record).performClick();
        waitReal(3500);
        v.findViewById(R.id.i_record).performClick();
        // Runs the work the stop click posted to the main thread before the file is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        File music = new File(App.getInstance().getMusicPath());
        File rec = TestSupport.files(music)[0];
        assertWav(rec, 44100, 3, 6);

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // the previews
        v.findViewById(R.id.i7).performClick(); // "加速": atempo=1.5
        // Waits until the loading dialog shown for the ffmpeg effect has closed.
        awaitLoading();
        File[] effected = TestSupport.files(new File(App.getInstance().getTempPath()));
        assertEquals(1, effected.length);
        // A 1.5× tempo shortens the take: for example 4.5 s becomes 3.0 s, within 0.1 s.
        assertEquals(TestSupport.duration(rec) / 1.5, TestSupport.duration(effected[0]), 0.1);
        assertEquals("正在播放", ShadowToast.getTextOfLatestToast()); // the preview plays the new effect

        v.findViewById(R.id.iv_save).performClick();
        awaitLoading();
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        // Saving removes the temp preview file.
        assertFalse(effected[0].exists());
        File[] saved = TestSupport.files(music);
        assertEquals(2, saved.length);
        // The music folder now holds the raw take and the saved one; the saved one is whichever is
        // not rec.
        File out = saved[0].equals(rec) ? saved[1] : saved[0];
        assertEquals(TestSupport.duration(rec) / 1.5, TestSupport.duration(out), 0.1); // the whole take, sped up
    }

    @Test
    public void voiceChangerNeedsARecording() throws Exception {
        // A reference to the fragment is kept so it can later be removed while recording.
        SoundChangeFragment f = new SoundChangeFragment();
        View v = host(f);
        v.findViewById(R.id.iv_save).performClick();
        assertEquals("您还没有录音，请先录音", ShadowToast.getTextOfLatestToast());
        // Clears the first toast, so the next assertion proves the effect click showed its own
        // toast.
        ShadowToast.reset();
        v.findViewById(R.id.i3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您还没有录音，请先录音", ShadowToast.getTextOfLatestToast());
        // No effect is run without a take, so no temp file appears.
        assertEquals(0, TestSupport.files(new File(App.getInstance().getTempPath())).length);

        // leaving while recording stops the recorder: the file is closed
        v.findViewById(R.id.i_record).performClick();
        waitReal(1000);
        File rec = TestSupport.files(new File(App.getInstance().getMusicPath()))[0];
        f.getParentFragmentManager().beginTransaction().remove(f).commitNow();
        // Bytes 40–43 of a 44-byte WAV header hold the data size, and a non-zero value means the
        // file was closed.
        assertTrue(header(rec).getInt(40) > 0);
    }

    // ---- job 23: recorder ----

    @Test
    public void recorderSavesWavShowsWaveAndDeletes() throws Exception {
        SoundRecordFragment f = new SoundRecordFragment();
        // A reference to the fragment is kept for reading its private player field later.
        View v = host(f);
        feed(speech("say.wav"), 22050);
        v.findViewById(R.id.ib_sound_record_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Starting shows the recording panel cl.
        assertEquals(View.VISIBLE, v.findViewById(R.id.cl).getVisibility());
        waitReal(1500); // the wave keeps the last 400 points (~1 s): look while the speech is on
        // Reads the wave view's private sample array by reflection to see what it drew.
        Field samples = WaveView.class.getDeclaredField("samples");
        samples.setAccessible(true);
        short peak = 0;
        // Takes the largest absolute sample as the peak.
        for (short x : (short[]) samples.get(v.findViewById(R.id.wv_wave_view))) peak = (short) Math.max(peak, Math.abs(x));
        // Silence would stay near zero, so a peak over 1000 proves the speech reached the view.
        assertTrue(peak > 1000); // the speech reached the wave view
        waitReal(2000);
        // The stop button; awaitSaved then waits for the header to be finalised and the save
        // callback to run.
        v.findViewById(R.id.qib_wavActivity).performClick();
        File wav = TestSupport.files(new File(App.getInstance().getMusicPath()))[0];
        awaitSaved(wav);
        assertEquals(View.GONE, v.findViewById(R.id.cl).getVisibility());
        assertWav(wav, 22050, 3, 6);

        // pausing and playing again goes on from where it paused
        TestSupport.registerMedia(wav, 3500);
        Field player = SoundRecordFragment.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        // Play, run 1000 ms of looper time, pause, note the place, then play again: the position
        // must not go back.
        v.findViewById(R.id.ib_sound_record_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        v.findViewById(R.id.ib_sound_record_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int paused = ((MediaPlayer) player.get(f)).getCurrentPosition();
        v.findViewById(R.id.ib_sound_record_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(paused > 0 && ((MediaPlayer) player.get(f)).getCurrentPosition() >= paused);

        v.findViewById(R.id.ib_sound_record_list).performClick();
        // The list button's tip names the saved file's full path.
        assertTrue(tip().contains("保存路径" + wav.getPath()));
        // This button deletes the take, as the toast and the missing file confirm.
        v.findViewById(R.id.ib_sound_record_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(wav.exists());
    }

    @Test
    public void recorderRules() throws Exception {
        SoundRecordFragment f = new SoundRecordFragment();
        View v = host(f);
        // With no take, both the list and play buttons only show tips.
        v.findViewById(R.id.ib_sound_record_list).performClick();
        assertTrue(tip().contains("录音未开始或结束！"));
        v.findViewById(R.id.ib_sound_record_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先开始录音", ShadowToast.getTextOfLatestToast());

        // closing while recording stops and throws the recording away
        v.findViewById(R.id.ib_sound_record_start).performClick();
        waitReal(1500);
        File wav = TestSupport.files(new File(App.getInstance().getMusicPath()))[0];
        // Closing mid-recording resets the label and hides the panel, and the file is gone one
        // real second later.
        v.findViewById(R.id.qib_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:00:00", ((TextView) v.findViewById(R.id.tv_sound_record_duration)).getText().toString());
        assertEquals(View.GONE, v.findViewById(R.id.cl).getVisibility());
        waitReal(1000);
        assertFalse(wav.exists());
        // Forgets earlier dialogs, so tip() reads only one shown by the next click.
        ShadowDialog.reset();
        v.findViewById(R.id.ib_sound_record_list).performClick();
        assertTrue(tip().contains("录音未开始或结束！"));

        // leaving while recording stops the recorder; its last callbacks find no views
        v.findViewById(R.id.ib_sound_record_start).performClick();
        waitReal(1000);
        wav = TestSupport.files(new File(App.getInstance().getMusicPath()))[0];
        // Removing the fragment while recording stops the recorder, and awaitSaved also lets its
        // late callbacks run against a fragment with no views.
        f.getParentFragmentManager().beginTransaction().remove(f).commitNow();
        awaitSaved(wav);
    }

    // ---- helpers ----

    private static View host(Fragment f) {
        // setup() takes the activity to resumed, and commitNow attaches the fragment at once, so
        // requireView() has a view.
        FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f.requireView();
    }

    private static void awaitLoading() throws InterruptedException {
        // Runs pending main-thread work so the loading dialog is shown before it is captured.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Expects a dialog to have been shown: with none, loading is null and the check throws.
        TestSupport.idleUntil(() -> !loading.isShowing(), 30_000);
    }

    /** Waits for the recorder's header (written last) and its save callback. */
    private static void awaitSaved(File wav) throws InterruptedException {
        // A file shorter than 44 bytes has no full header yet; a non-zero data size means the
        // header was written.
        TestSupport.idleUntil(() -> wav.length() >= 44 && header(wav).getInt(40) > 0, 30_000);
        // A short real pause lets the save callback that follows the header run.
        waitReal(300);
    }

    private static ByteBuffer header(File wav) {
        // WAV header fields are little-endian.
        return ByteBuffer.wrap(read(wav)).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Worked size: 3.5 s of 22050 Hz mono 16-bit audio is 22050 × 2 × 3.5 = 154,350 data bytes, so
     * the file is 154,394 bytes with the header.
     */
    private static void assertWav(File wav, int rate, double minSecs, double maxSecs) throws Exception {
        ByteBuffer b = header(wav);
        // "RIFF" sits at offset 0 and "WAVE" at offset 8.
        assertEquals("RIFFWAVE", new String(read(wav), 0, 4) + new String(read(wav), 8, 4));
        // Offset 24 is the sample rate, 22 the channel count (1, mono), 34 the bits per sample
        // (16) and 40 the data size.
        assertEquals(rate, b.getInt(24));
        assertEquals(1, b.getShort(22));
        assertEquals(16, b.getShort(34));
        assertEquals(wav.length() - 44, b.getInt(40));
        double secs = TestSupport.duration(wav);
        assertTrue(String.valueOf(secs), secs > minSecs && secs < maxSecs);
    }

    private TextActivity openText(File audio) throws Exception {
        // Registers the file with its real length in milliseconds, so the screen's default span
        // covers all of it.
        return openText(audio, (int) (TestSupport.duration(audio) * 1000));
    }

    private TextActivity openText(File audio, int ms) {
        return launchText(audio, ms).get();
    }

    private ActivityController<TextActivity> launchText(File audio, int ms) {
        TestSupport.registerMedia(audio, ms);
        MediaModel m = new MediaModel();
        m.setPath(audio.getAbsolutePath());
        m.setName(audio.getName());
        // start() only hands an intent to the application; the shadow keeps it and it is taken
        // back to build the activity.
        TextActivity.Companion.start(app, m);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<TextActivity> c = Robolectric.buildActivity(TextActivity.class, intent).create();
        // the player's prepared event is posted in onCreate; the shadow MediaPlayer's seekTo (onResume) would drop
        // it with every other pending player event, which a device doesn't: let it arrive first
        shadowOf(Looper.getMainLooper()).idle();
        return c.start().postCreate(null).resume().visible();
    }

    private File speech(String name, String... ffmpegArgs) throws Exception {
        File said = new File(tmp.getRoot(), "espeak-" + name);
        // espeak-ng writes the same fixed sentence as a WAV file; a non-zero exit fails the test.
        Process p = new ProcessBuilder("espeak-ng", "-w", said.getPath(), "hello world this is a test of speech recognition")
                .redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
        // Puts "-i <speech>" in front of the caller's options; for example ("-ar", "22050")
        // becomes -i, path, -ar, 22050.
        String[] args = new String[ffmpegArgs.length + 2];
        args[0] = "-i";
        args[1] = said.getPath();
        System.arraycopy(ffmpegArgs, 0, args, 2, ffmpegArgs.length);
        return TestSupport.ffmpeg(new File(tmp.getRoot(), name), args);
    }

    /** The "microphone" plays the speech once, then silence. */
    static void feed(File speech, int rate) throws Exception {
        // Raw mono signed 16-bit little-endian at the recorder's rate, so the samples can be
        // handed over unchanged.
        File raw = TestSupport.ffmpeg(new File(speech.getPath() + ".raw"), "-i", speech.getPath(), "-ar", "" + rate,
                "-ac", "1", "-f", "s16le");
        // The buffer's position moves forward with each read, so the speech is played only once.
        ShortBuffer pcm = ByteBuffer.wrap(read(raw)).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int off, int n, boolean blocking) {
                // The recorder reads from its own thread, so access to the shared buffer is
                // serialised.
                synchronized (pcm) {
                    // Copies what is left, zero-fills the rest and always reports n samples read:
                    // for n = 1024 with 300 left, 300 speech samples and 724 zeros are returned.
                    int k = Math.min(n, pcm.remaining());
                    pcm.get(data, off, k);
                    Arrays.fill(data, off + k, off + n, (short) 0);
                }
                return n;
            }
        });
    }

    static void waitReal(long ms) throws InterruptedException {
        // Waits on the wall clock while letting the main looper run; the extra 10 s is only a
        // timeout margin.
        long end = System.currentTimeMillis() + ms;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > end, ms + 10_000);
    }

    static byte[] read(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (Exception e) {
            // Turns an IO failure into a test failure, so callers need no checked exception.
            throw new AssertionError(e);
        }
    }

    /**
     * Expects a primary clip; with none, getPrimaryClip() returns null and this throws.
     */
    private String clip() {
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0)
                .getText().toString();
    }

    /** Text of the latest dialog (QMUI tips and message dialogs). */
    static String tip() {
        // Runs pending main-thread work first so a dialog just asked for is shown; with no dialog
        // the result is an empty string.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    private static String texts(View v) {
        // Each TextView gives its text plus a space, so tips can be matched with contains().
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder s = new StringBuilder();
        // Walks children depth-first; views that are neither a TextView nor a ViewGroup add
        // nothing.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }
}
