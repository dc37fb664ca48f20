/*
 * Robolectric tests for the photo album feature, driven from the works list fragment inside a bare
 * FragmentActivity. Inputs are made by a real ffmpeg from its lavfi sources, and outputs are
 * checked through TestSupport helpers and a direct ffmpeg call, so ffmpeg must be on the path.
 * Started activities are taken from the shadow's started-intent queue and built with Robolectric,
 * since nothing launches them on its own. Results are read from LitePal, toasts, dialogs and the
 * album's private player field.
 */
package com.qualador.yyxcemf.adde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hw.photomovie.PhotoMoviePlayer;
import com.qualador.yyxcemf.adde.activity.MakeAlbumActivity;
import com.qualador.yyxcemf.adde.activity.VideoPlayer;
import com.qualador.yyxcemf.adde.entity.WorkModel;
import com.qualador.yyxcemf.adde.fragment.ElectronicFragment;
import com.xiao.nicevideoplayer.NiceVideoFilterPlayer;
import com.zuoye.jinglin.luoxue.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Photo album: ElectronicFragment -> MakeAlbumActivity records photos + filter + transition + music; works list and play. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<FragmentActivity> host;
    private ElectronicFragment works;

    /**
     * Advances the paused main looper by 300 ms of simulated time, running posted work that falls
     * due.
     */
    private static void pump() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Builds the host and adds ElectronicFragment to its content with commitNow, so the fragment
     * is attached at once; then returns its list.
     */
    private RecyclerView open() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        works = new ElectronicFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, works).commitNow();
        pump();
        return works.getView().findViewById(R.id.rv);
    }

    private static void tap(Activity a, int listId, int pos) {
        RecyclerView list = a.findViewById(listId);
        // Clicks the row's item view, then pumps so its posted effects run.
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        pump();
    }

    /** The album's frame at 1 s (the first photo), averaged to one RGB pixel. */
    private static byte[] pixel(File f) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", "1", "-i", f.getAbsolutePath(), "-frames:v", "1",
                "-vf", "scale=1:1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        // Reads all output before waitFor so a full pipe cannot stall the process; rgb24 gives
        // three bytes: R, G and B.
        byte[] rgb = p.getInputStream().readAllBytes();
        p.waitFor();
        return rgb;
    }

    /**
     * Depth-first search for a TextView whose text equals the given string.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private MakeAlbumActivity startAlbum() {
        return launchAlbum().get();
    }

    private ActivityController<MakeAlbumActivity> launchAlbum() {
        // Write permission is granted on the shadow application before the album screen is
        // reached.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        works.getView().findViewById(R.id.qib1).performClick();
        pump();
        // qib1 only queued an intent. It is replayed into a fresh controller and taken through
        // create, start and resume.
        return Robolectric.buildActivity(MakeAlbumActivity.class, shadowOf(host.get()).getNextStartedActivity()).setup();
    }

    @Test
    public void albumIsRecordedStoredAndListed() throws Exception {
        // Two single-frame 320x240 images in solid colours and a 3 s tone form the album's input.
        File red = TestSupport.ffmpeg(tmp.newFile("red.png"), "-f", "lavfi", "-i", "color=red:s=320x240", "-frames:v", "1");
        File blue = TestSupport.ffmpeg(tmp.newFile("blue.png"), "-f", "lavfi", "-i", "color=blue:s=320x240", "-frames:v", "1");
        File music = TestSupport.tone(tmp.getRoot(), "music.wav", 3);
        MakeAlbumActivity album = startAlbum();
        album.findViewById(R.id.resId2131231198).performClick(); // add photos (requestCode R.id.qib_add)
        TestSupport.pick(album, red, blue);
        album.findViewById(R.id.resId2131231210).performClick(); // filters: 黑白
        pump();
        tap(album, R.id.resId2131231268, 1);
        album.findViewById(R.id.resId2131231510).performClick(); // close the list
        pump();
        album.findViewById(R.id.resId2131231223).performClick(); // transitions: the second one
        pump();
        tap(album, R.id.resId2131231272, 1);
        album.findViewById(R.id.resId2131231211).performClick(); // music (requestCode R.id.qib_music)
        TestSupport.pick(album, music);
        album.findViewById(R.id.top_bar_right_image).performClick();
        // Saving runs a real encode, so up to 120 s is allowed for the activity to finish.
        TestSupport.idleUntil(album::isFinishing, 120_000);

        assertEquals("保存成功！可在系统相册查看~", ShadowToast.getTextOfLatestToast());
        List<WorkModel> stored = LitePal.findAll(WorkModel.class);
        // Exactly one work record exists, and its path leads to the output.
        assertEquals(1, stored.size());
        File mp4 = new File(stored.get(0).getPath());
        String probe = TestSupport.probe(mp4);
        assertTrue(probe, probe.contains("aac"));
        assertEquals(5.0, TestSupport.duration(mp4), 0.2); // 2 photos x 3 s, overlapping 1 s in the transition
        byte[] rgb = pixel(mp4); // red photo through the black-and-white filter: grey
        // Grey means nearly equal channels: red and green differ by under 6, and so do green and
        // blue.
        assertTrue(Math.abs(rgb[0] - rgb[1]) < 6 && Math.abs(rgb[1] - rgb[2]) < 6);

        host.pause().resume(); // back on the works tab
        RecyclerView rv = works.getView().findViewById(R.id.rv);
        // The works list now shows the one stored work.
        assertEquals(1, ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size());
    }

    @Test
    public void closingTheAlbumStopsItsPlayer() throws Exception {
        File red = TestSupport.ffmpeg(tmp.newFile("red.png"), "-f", "lavfi", "-i", "color=red:s=320x240", "-frames:v", "1");
        ActivityController<MakeAlbumActivity> album = launchAlbum();
        album.get().findViewById(R.id.resId2131231198).performClick();
        TestSupport.pick(album.get(), red);
        pump();
        // Reflection reads the private field named player, so renaming that field breaks this
        // test.
        Field field = MakeAlbumActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        PhotoMoviePlayer player = (PhotoMoviePlayer) field.get(album.get());
        assertTrue(player.isPlaying());
        // Tearing the activity down through pause, stop and destroy must leave the player stopped.
        album.pause().stop().destroy();
        assertFalse(player.isPlaying());
    }

    @Test
    public void savingWithoutPhotosOnlyTips() throws Exception {
        MakeAlbumActivity album = startAlbum();
        album.findViewById(R.id.top_bar_right_image).performClick();
        pump();
        // The tip is found by its text anywhere in the latest dialog's view tree.
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "未选择图片"));
        assertFalse(album.isFinishing());
        assertTrue(LitePal.findAll(WorkModel.class).isEmpty());
        // Nothing may be written to the movies folder either.
        assertEquals(0, TestSupport.files(new File(App.getInstance().getMoviesPath())).length);
    }

    @Test
    public void tappingAWorkPlaysItAndAMissingOneIsRefused() throws Exception {
        // A 2 s test-pattern video is registered through TestSupport.registerMedia as 2000 ms
        // long, and the player's duration is checked against that below.
        File mp4 = TestSupport.ffmpeg(tmp.newFile("w.mp4"), "-f", "lavfi", "-i", "testsrc=d=2:s=160x120");
        TestSupport.registerMedia(mp4, 2000);
        WorkModel work = new WorkModel();
        work.setPath(mp4.getAbsolutePath());
        work.save();
        RecyclerView rv = open();
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        pump();
        Intent play = shadowOf(host.get()).getNextStartedActivity();
        // The tap starts VideoPlayer with a Title extra; the player is built from that intent and
        // expected to play the full 2000 ms.
        assertEquals("作品(1)", play.getStringExtra("Title"));
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, play).setup().get();
        pump();
        NiceVideoFilterPlayer view = player.findViewById(R.id.video_player);
        assertTrue(view.isPlaying());
        assertEquals(2000, view.getDuration());

        // the video was deleted from the gallery since: the player says so and closes
        assertTrue(mp4.delete());
        // The row still holds the stored path, so the tap starts a second VideoPlayer.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        pump();
        VideoPlayer gone = TestSupport.next(host.get(), VideoPlayer.class);
        assertEquals("视频有误或不存在！", ShadowToast.getTextOfLatestToast());
        assertTrue(gone.isFinishing());
    }
}
