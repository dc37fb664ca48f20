/*
 * Robolectric tests for the audio tools. Each test drives a screen the way a user would and lets a
 * real ffmpeg write the result into the app's music folder. Inputs are tones and silences made by
 * ffmpeg, and outputs are checked for length and codec through TestSupport and for peak level
 * through volumedetect. Helpers launch screens with a MediaModel extra, answer the picker, drag
 * crop handles with raw touch events and read tips from the latest dialog. Shadow MediaPlayers are
 * hooked either to report real file lengths or to be collected for release checks.
 */
package com.qualador.yyxcemf.adde;

import static com.qualador.yyxcemf.adde.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualador.yyxcemf.adde.activity.*;
import com.qualador.yyxcemf.adde.adapter.MusicAdapter;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Merge, mix, format conversion, volume, background music and voice change: each saves a real file with ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class AudioToolJobsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's music output folder; saved expects exactly one file in it after a successful save.
     */
    private File music;

    @Before
    public void setUp() {
        // Granted before every test, so permission requests in the screens find it given.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        music = new File(App.getInstance().getMusicPath());
    }

    // ---- 11 merge
    @Test
    public void mergeJoinsFilesInOrder() throws Exception {
        MergeActivity a = open(MergeActivity.class, null);
        // A 2 s tone and a 3 s tone go in, as WAV and MP3.
        pick(a, R.id.btnAdd, tone(tmp.getRoot(), "a.wav", 2), tone(tmp.getRoot(), "b.mp3", 3));
        a.findViewById(R.id.qib_save).performClick();
        File out = saved(a);
        // The joined length is the sum, 2 + 3 = 5 s, within 0.15 s.
        assertEquals(5.0, duration(out), 0.15);
        assertTrue(probe(out).startsWith("mp3"));
    }

    @Test
    public void mergeNeedsTwoPlayableFiles() throws Exception {
        MergeActivity a = open(MergeActivity.class, null);
        pick(a, R.id.btnAdd, tone(tmp.getRoot(), "a.wav", 2));
        // With a single file the save button stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.qib_save).getVisibility());
        File bad = tmp.newFile("bad.mp3"); // not registered: the player can't open it
        pick(a, R.id.btnAdd, tone(tmp.getRoot(), "a.wav", 2), bad);
        assertEquals("音频有误：bad.mp3", ShadowToast.getTextOfLatestToast());
        // With the bad file rejected, saving shows a tip and writes nothing.
        a.findViewById(R.id.qib_save).performClick();
        assertEquals("裁剪时长最短1秒钟", tip());
        assertEquals(0, files(music).length);
    }

    // ---- 12 mix
    @Test
    public void mixKeepsTheLongestTrack() throws Exception {
        MixActivity a = open(MixActivity.class, null);
        pick(a, R.id.btnAdd, tone(tmp.getRoot(), "a.wav", 2.8), tone(tmp.getRoot(), "b.wav", 3.5));
        a.findViewById(R.id.qib_save).performClick();
        File out = saved(a);
        // The mix takes the length of the longer 3.5 s track, and a peak above -30 dB shows it is
        // not silent.
        assertEquals(3.5, duration(out), 0.15);
        assertTrue(maxVolume(out) > -30);
    }

    @Test
    public void mixShortestAtZeroVolumeIsShortAndSilent() throws Exception {
        MixActivity a = open(MixActivity.class, null);
        pick(a, R.id.btnAdd, tone(tmp.getRoot(), "a.wav", 2), tone(tmp.getRoot(), "b.wav", 4));
        // With rb_mix2 checked, a 2 s track and a 4 s track give a 2 s result.
        a.findViewById(R.id.rb_mix2).performClick();
        // Every row's volume bar goes to 0, so the peak must fall under -60 dB; maxVolume gives
        // -200 for pure silence.
        ViewGroup rows = a.findViewById(R.id.ll_music_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((SeekBar) rows.getChildAt(i).findViewById(R.id.sb_volume)).setProgress(0);
        }
        a.findViewById(R.id.qib_save).performClick();
        File out = saved(a);
        assertEquals(2.0, duration(out), 0.15);
        assertTrue(maxVolume(out) < -60);
    }

    // ---- 14 format conversion
    @Test
    public void transformWritesTheChosenFormat() throws Exception {
        // Started through the companion on the application context, so the screen is picked up
        // with launched.
        TransformActivity.Companion.start(app, model(tone(tmp.getRoot(), "in.mp3", 4.6)));
        TransformActivity a = launched(TransformActivity.class);
        item(a.findViewById(R.id.recycler_transform), 5).performClick(); // OGG
        a.findViewById(R.id.btnTransform).performClick();
        File out = saved(a);
        assertTrue(out.getName().endsWith(".ogg"));
        assertTrue(probe(out).startsWith("vorbis"));
        // Conversion keeps the length: 4.6 s in, 4.6 s out, within 0.15 s.
        assertEquals(4.6, duration(out), 0.15);
    }

    @Test
    public void transformRefusesSameFormatAndReportsBadAudio() throws Exception {
        TransformActivity.Companion.start(app, model(tone(tmp.getRoot(), "in.mp3", 3)));
        TransformActivity a = launched(TransformActivity.class);
        a.findViewById(R.id.btnTransform).performClick(); // MP3 -> MP3
        assertEquals("未改变格式，无需转换", tip());
        File bad = tmp.newFile("bad.wav");
        registerMedia(bad, 3000); // the player takes it, ffmpeg won't
        pick(a, R.id.llSelect, bad);
        item(a.findViewById(R.id.recycler_transform), 5).performClick();
        a.findViewById(R.id.btnTransform).performClick();
        // Waits up to 30 s for the latest dialog to close after ffmpeg fails.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 30_000);
        assertEquals("音频有误或已被处理过！", tip());
        // The screen stays open and nothing is saved.
        assertFalse(a.isFinishing());
        assertEquals(0, files(music).length);
    }

    // ---- 15 volume
    @Test
    public void volumeSavesTheGainedFile() throws Exception {
        File in = tone(tmp.getRoot(), "road trip.wav", 3);
        VolumeActivity.Companion.start(app, model(in));
        VolumeActivity a = launched(VolumeActivity.class);
        ((SeekBar) a.findViewById(R.id.seekBar1)).setProgress(2); // 0.5x
        a.findViewById(R.id.top_bar_right_text).performClick();
        // Polls until one file exists and its length reads over 2.95 s. seconds returns -1 while
        // the file cannot be read yet, so a half-written file keeps the loop going.
        idleUntil(() -> files(music).length == 1 && seconds(files(music)[0]) > 2.95, 30_000);
        File out = files(music)[0];
        assertTrue(out.getName().endsWith(".wav"));
        // A 0.5x gain lowers the peak by 20·log10(0.5) ≈ -6.02 dB, checked within 0.5 dB.
        assertEquals(-6.0, maxVolume(out) - maxVolume(in), 0.5);
    }

    // ---- 18 background music
    @Test
    public void backgroundMusicMixesTheChosenSpan() throws Exception {
        mediaFromFiles();
        MixingActivity a = openMixing();
        // Six seconds of silent mono audio, so any sound in the output must come from the
        // background track.
        File silence = ffmpeg(new File(tmp.getRoot(), "in.wav"), "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono", "-t", "6");
        pick(a, R.id.add, silence);
        a.findViewById(R.id.addBack).performClick();
        RecyclerView list = a.findViewById(R.id.recycler_audio_bg);
        // The background list is not filled at once; three entries are awaited for up to 30 s.
        idleUntil(() -> list.getAdapter().getItemCount() == 3, 30_000);
        item(list, 1).findViewById(R.id.iv_item1).performClick(); // preview
        assertEquals(1, ((MusicAdapter) list.getAdapter()).getPlayingPosition());
        item(list, 1).findViewById(R.id.iv_item2).performClick(); // use it
        View right = a.findViewById(R.id.iv_cutter_right);
        // Moving the right handle left by 40% of its x keeps the first 60%: 6 s × 0.6 = 3.6 s.
        drag(right, -right.getX() * 0.4f); // keep the first 60%
        a.findViewById(R.id.top_bar_right_image).performClick();
        File out = saved(a);
        assertEquals(3.6, duration(out), 0.15);
        assertTrue(probe(out).startsWith("mp3"));
        assertTrue(maxVolume(out) > -40); // the silent audio now carries the track
    }

    @Test
    public void backgroundMusicNeedsAudioAndATrack() throws Exception {
        MixingActivity a = openMixing();
        // The checks come in order: first an audio input, then a chosen track. No file is written
        // in either case.
        a.findViewById(R.id.top_bar_right_image).performClick();
        assertEquals("请添加音频！", tip());
        pick(a, R.id.add, tone(tmp.getRoot(), "in.wav", 6));
        a.findViewById(R.id.top_bar_right_image).performClick();
        assertEquals("未使用背景音乐！", tip());
        assertEquals(0, files(music).length);
    }

    // ---- 19 voice change
    @Test
    public void voiceSavesTheTrimmedEffectedFile() throws Exception {
        mediaFromFiles();
        File in = tone(tmp.getRoot(), "in.wav", 6.5);
        VoiceActivity a = open(VoiceActivity.class, model(in));
        // Effect previews are written to the app temp folder.
        File temp = new File(App.getInstance().getTempPath());
        effect(a, 4); // 回音
        File preview = files(temp)[0];
        // The echo preview's peak sits more than 2 dB below the input's.
        assertTrue(maxVolume(in) - maxVolume(preview) > 2);
        View left = a.findViewById(R.id.iv_crop_left);
        // The left handle moves a third of the way to the right handle, so 6.5 s × 2/3 ≈ 4.33 s
        // remain, shown as 00:00:04.
        drag(left, a.findViewById(R.id.iv_crop_right).getX() / 3);
        String span = ((TextView) a.findViewById(R.id.tv_time2)).getText().toString();
        a.findViewById(R.id.btn_save).performClick();
        File out = saved(a);
        assertEquals("00:00:04", span);
        assertEquals(6.5 * 2 / 3, duration(out), 0.1);
        // The saved file is PCM and keeps the echo's lower peak, and the temp preview has been
        // deleted.
        assertTrue(probe(out).startsWith("pcm_s16le"));
        assertTrue(maxVolume(in) - maxVolume(out) > 2);
        assertFalse(preview.exists());
    }

    @Test
    public void voiceKeepsTheOriginalOfAnEarlierPick() throws Exception {
        mediaFromFiles();
        File a = tone(tmp.getRoot(), "a.wav", 3);
        VoiceActivity v = open(VoiceActivity.class, model(a));
        effect(v, 4);
        effect(v, 0); // the original again
        pick(v, R.id.ll_bottom, tone(tmp.getRoot(), "b.wav", 3));
        effect(v, 4);
        // Switching effects and picking another file must not delete the first picked input.
        assertTrue(a.exists());
    }

    @Test
    public void voiceSaveNeedsAnEffectAndOneSecond() throws Exception {
        mediaFromFiles();
        VoiceActivity a = open(VoiceActivity.class, model(tone(tmp.getRoot(), "in.wav", 6)));
        a.findViewById(R.id.btn_save).performClick();
        assertEquals("没有变声，无需保存", tip());
        effect(a, 6); // 加速
        // A 10000 px drag pushes the left handle against the right one, leaving less than a
        // second.
        drag(a.findViewById(R.id.iv_crop_left), 10_000);
        a.findViewById(R.id.btn_save).performClick();
        assertEquals("裁剪时长最短1秒钟", tip());
        assertEquals(0, files(music).length);
    }

    // ---- players
    @Test
    public void pauseKeepsThePlaceAndClosingReleasesThePlayers() throws Exception {
        File in = tone(tmp.getRoot(), "in.wav", 4);
        List<MediaPlayer> players = trackPlayers();
        // Each screen is checked with its play button and the extra key it reads: VolumeActivity
        // takes "mediaModel", the rest take "Model".
        pauseKeepsPlaceAndCloseReleases(launch(TransformActivity.class, "Model", model(in)), R.id.btnPlay, players);
        pauseKeepsPlaceAndCloseReleases(launch(VoiceActivity.class, "Model", model(in)), R.id.btn_edit_play, players);
        pauseKeepsPlaceAndCloseReleases(launch(VolumeActivity.class, "mediaModel", model(in)), R.id.button_startPause, players);
        // launchMixing's create listener adds to the same list, and it stays installed for the mix
        // screen below.
        ActivityController<MixingActivity> mixing = launchMixing(players);
        pick(mixing.get(), R.id.add, in);
        pauseKeepsPlaceAndCloseReleases(mixing, R.id.ib_play, players);
        // mix: picking again lets the earlier tracks' players go, closing lets the rest go
        players.clear();
        ActivityController<MixActivity> mix = launch(MixActivity.class, "Model", null);
        pick(mix.get(), R.id.btnAdd, in, tone(tmp.getRoot(), "b.wav", 2));
        pick(mix.get(), R.id.btnAdd, tone(tmp.getRoot(), "c.wav", 2)); // kept with the earlier two
        // Two players for the first pick plus three for the second make 5; the first two are
        // already released, in END state.
        assertEquals(5, players.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        mix.pause().stop().destroy();
        // After destroy, every player the mix screen made is in END.
        for (MediaPlayer p : players) assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
    }

    // ---- helpers
    private <T extends Activity> ActivityController<T> launch(Class<T> cls, String key, MediaModel model) {
        return Robolectric.buildActivity(cls, new Intent(app, cls).putExtra(key, model)).setup();
    }

    private <T extends Activity> T open(Class<T> cls, MediaModel model) {
        return launch(cls, "Model", model).get();
    }

    /**
     * The collected players are not needed here, so a throwaway list is passed.
     */
    private MixingActivity openMixing() {
        return launchMixing(new ArrayList<>()).get();
    }

    /** Its onResume seeks the still empty player: Android only reports an error, the shadow would crash on it.
     *  The players it makes are added to the list. */
    private ActivityController<MixingActivity> launchMixing(List<MediaPlayer> players) {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setSeekDelay(-1);
            players.add(player);
        });
        return launch(MixingActivity.class, "Model", null);
    }

    private <T extends Activity> T launched(Class<T> cls) {
        // Checks that the queued intent targets cls before building that screen from it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Only path and name are set; other MediaModel fields keep their defaults.
     */
    private static MediaModel model(File f) {
        MediaModel m = new MediaModel();
        m.setPath(f.getAbsolutePath());
        m.setName(f.getName());
        return m;
    }

    /** Clicks the picker button and answers the system picker with the files. */
    private static void pick(Activity a, int button, File... files) {
        a.findViewById(button).performClick();
        TestSupport.pick(a, files);
    }

    private static View item(RecyclerView list, int position) {
        // Idles first so the list has laid out and bound its holders.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void effect(Activity a, int position) throws InterruptedException {
        item(a.findViewById(R.id.recycler_voice), position).performClick();
        // An effect is applied while a dialog is up; waits up to 30 s for it to close.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 30_000);
    }

    private static void drag(View v, float dx) {
        // A press at 0,0 and one move by dx, with no ACTION_UP; the coordinates are relative to
        // the view.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, dx, 0, 0));
    }

    private File saved(Activity a) throws InterruptedException {
        // Waits up to 60 s for the screen to finish, then checks the saved toast and exactly one
        // output.
        idleUntil(a::isFinishing, 60_000);
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        File[] out = files(music);
        assertEquals(1, out.length);
        return out[0];
    }

    private static String tip() {
        shadowOf(Looper.getMainLooper()).idle();
        // Text of the latest dialog, concatenated from all its TextViews.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static String text(View v) {
        // A TextView ends the walk; groups concatenate their children's text depth first.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /**
     * Returns -1 instead of throwing, so polling can read a file that is not complete yet.
     */
    private static double seconds(File f) {
        try {
            return duration(f);
        } catch (Exception e) {
            return -1;
        }
    }

    private static double maxVolume(File f) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-i", f.getPath(), "-af", "volumedetect", "-f", "null", "-")
                .redirectErrorStream(true).start();
        Matcher m = Pattern.compile("max_volume: (\\S+) dB").matcher(new String(p.getInputStream().readAllBytes()));
        p.waitFor();
        // A missing match or -inf maps to -200 dB, below every threshold used here; e.g.
        // "max_volume: -6.0 dB" gives -6.0.
        return m.find() && !m.group(1).equals("-inf") ? Double.parseDouble(m.group(1)) : -200;
    }

    /** Any file the app plays (its own outputs, asset previews) gets its real length from ffprobe. */
    private static void mediaFromFiles() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            try {
                // Reflection reads the private dataSource string of Robolectric's DataSource.
                Field f = DataSource.class.getDeclaredField("dataSource");
                f.setAccessible(true);
                // Seconds become milliseconds, e.g. 3.5 s gives 3500; any failure falls back to
                // 8000 ms.
                return new MediaInfo((int) (duration(new File((String) f.get(ds))) * 1000), 0);
            } catch (Exception e) {
                return new MediaInfo(8000, 0);
            }
        });
    }
}
