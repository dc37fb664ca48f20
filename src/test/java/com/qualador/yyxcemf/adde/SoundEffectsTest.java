/*
 * Tests host TabFrament in a plain FragmentActivity (open). To reach a list row, row() switches
 * the tab's ViewPager to a category and finds that category's child fragment by its "type"
 * argument. Tapping a row starts or pauses a shadow MediaPlayer, and the tests check this through
 * the toasts that follow. Remote effect URLs can't be fetched here, so before a tap each URL gets
 * ShadowMediaPlayer media info, which makes it playable, or an exception, which makes it fail. A
 * row's user icon starts a video picker; a picked video leads to a DubActivity start carrying the
 * video path and the effect's model. pump() advances the main looper after each action so posted
 * callbacks run.
 */
package com.qualador.yyxcemf.adde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.qualador.yyxcemf.adde.activity.DubActivity;
import com.qualador.yyxcemf.adde.entity.AudioModel;
import com.qualador.yyxcemf.adde.fragment.TabFrament;
import com.zuoye.jinglin.luoxue.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

/** Sound effects: five categories of remote effects; a row plays/pauses, its `user` icon picks a video for dubbing. */
@RunWith(RobolectricTestRunner.class)
public class SoundEffectsTest {

    /**
     * Holds the clip returned to the video picker.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept so a test can pause and resume the host activity later.
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity host;
    private TabFrament tab;

    private static void pump() {
        // Also moves the shadow clock 200 ms, so timers due within that span fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private void open() {
        // setup() creates, starts and resumes the host.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        host = controller.get();
        tab = new TabFrament();
        // commitNow() adds the fragment at once, so tab.getView() is ready right after.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        pump();
    }

    /** Row `pos` of category `type` (1..5), after switching the pager to it. */
    private View row(int type, int pos) {
        ((ViewPager) tab.getView().findViewById(R.id.pager)).setCurrentItem(type - 1);
        // Lets the pager create the fragment for the newly selected page.
        pump();
        // The child manager also holds pages next to the selected one, so the match is on the
        // "type" argument rather than on position.
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("type") == type) {
                RecyclerView rv = f.getView().findViewById(R.id.list1);
                // Every category list has 10 entries.
                assertEquals(10, rv.getAdapter().getItemCount());
                // findViewHolderForAdapterPosition finds only rows that are laid out, so pos must
                // be a row visible after the pump.
                return rv.findViewHolderForAdapterPosition(pos).itemView;
            }
        }
        // Reached only when no child fragment has this type.
        throw new AssertionError("no category " + type);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void rowPlaysAndUserIconPicksVideoForDub() throws Exception {
        // The effects are remote mp3s (img.tukuppt.com), not fetchable here: the shadow player is told about them.
        List<AudioModel> laughs = AudioModel.getAudio2();
        // MediaInfo(1000, 0) means a 1000 ms effect with no preparation delay; it is registered
        // before the tap that sets the player's source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(laughs.get(1).url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        open();
        // Index type - 1 matches category 1..5 to getAudio1..getAudio5.
        List<List<AudioModel>> all = List.of(AudioModel.getAudio1(), laughs, AudioModel.getAudio3(),
                AudioModel.getAudio4(), AudioModel.getAudio5());
        for (int type = 1; type <= 5; type++) {
            assertEquals(all.get(type - 1).get(0).title, title(row(type, 0)));
        }
        // Row 1 of category 2 is the effect registered above.
        View r = row(2, 1);
        assertEquals(laughs.get(1).title, title(r));
        // The first tap starts playback and the second pauses it; each result is read from the
        // toast.
        r.performClick();
        pump();
        assertEquals("开始播放", ShadowToast.getTextOfLatestToast());
        r.performClick();
        pump();
        assertEquals("暂停播放", ShadowToast.getTextOfLatestToast());
        // an effect that can't be loaded (no network) says so; the next tap tries again instead of pausing
        ShadowMediaPlayer.addException(DataSource.toDataSource(laughs.get(2).url), new IOException("offline"));
        View offline = row(2, 2);
        // Both taps report failure, so a failed load does not leave the row counted as playing.
        for (int i = 0; i < 2; i++) {
            offline.performClick();
            pump();
            assertEquals("播放失败！", ShadowToast.getTextOfLatestToast());
        }

        // A 2-second video-only clip.
        File video = TestSupport.ffmpeg(tmp.newFile("clip.mp4"), "-f", "lavfi", "-i", "testsrc=d=2:s=160x120");
        r.findViewById(R.id.user).performClick();
        pump();
        // The fragment starts the picker through its host, so the request is read from the host.
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        Intent dub = shadowOf(host).getNextStartedActivity();
        assertEquals(DubActivity.class.getName(), dub.getComponent().getClassName());
        // The DubActivity intent carries the clip's absolute path under "Video" and, under
        // "model", the effect of the tapped row.
        assertEquals(video.getAbsolutePath(), dub.getStringExtra("Video"));
        assertEquals(laughs.get(1).url, ((AudioModel) dub.getSerializableExtra("model")).url);
    }

    @Test
    public void playbackEndRearmsAndCancelledPickOpensNothing() throws Exception {
        // Fifth effect of category 5, the same one row(5, 4) shows.
        AudioModel tiger = AudioModel.getAudio5().get(4);
        // A 1000 ms length, so playback ends within the 1500 ms wait below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tiger.url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        open();
        View r = row(5, 4);
        r.performClick();
        pump();
        assertEquals("开始播放", ShadowToast.getTextOfLatestToast());
        // Advancing 1.5 s lets the 1 s effect complete and show the end toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("播放结束", ShadowToast.getTextOfLatestToast());
        r.performClick(); // ended, so the next tap plays again
        pump();
        assertEquals("开始播放", ShadowToast.getTextOfLatestToast());
        controller.pause().resume(); // leaving the screen stops playback: the next tap plays
        r.performClick();
        pump();
        assertEquals("开始播放", ShadowToast.getTextOfLatestToast());

        r.findViewById(R.id.user).performClick();
        pump();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        // A cancelled pick returns no data intent.
        shadowOf(host).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(host).getNextStartedActivity().getComponent()); // the picker is still the last start
    }
}
