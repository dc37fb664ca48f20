/*
 * Robolectric tests for the app's entry. StartActivity is launched with a MAIN/LAUNCHER intent and
 * shows a privacy dialog. Agreeing leads through LauncherActivity to MainActivity and its three
 * pager tabs, and a later launch skips the dialog. Refusing closes the screen without starting
 * anything.
 */
package com.qualador.yyxcemf.adde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qualador.yyxcemf.adde.activity.LauncherActivity;
import com.qualador.yyxcemf.adde.activity.StartActivity;
import com.qualador.yyxcemf.adde.fragment.AudioToolFragment;
import com.qualador.yyxcemf.adde.fragment.ElectronicFragment;
import com.qualador.yyxcemf.adde.fragment.MineFragment;
import com.zuoye.jinglin.luoxue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start: privacy dialog -> launcher (config request and ad start-up fail here) -> main screen with three tabs. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static StartActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup runs create, start and resume before the activity is returned.
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    @Test
    public void agreeingReachesMainWithThreeTabs() throws Exception {
        StartActivity start = launch();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull(privacy);
        System.out.println("screen: StartActivity, privacy dialog shown");
        privacy.findViewById(R.id.yes).performClick();
        assertTrue(start.isFinishing());

        LauncherActivity launcher = TestSupport.next(start, LauncherActivity.class);
        System.out.println("screen: LauncherActivity");
        // Up to 60 s is allowed for the launcher to get past its start-up work and finish.
        TestSupport.idleUntil(launcher::isFinishing, 60_000);

        MainActivity main = TestSupport.next(launcher, MainActivity.class);
        System.out.println("screen: MainActivity");
        QMUIViewPager pager = main.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof ElectronicFragment);
        // Moving to pages 1 and 2 and idling lets the pager add their fragments, so both can be
        // found below.
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        shadowOf(main.getMainLooper()).idle();
        boolean tool = false, mine = false;
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            tool |= f instanceof AudioToolFragment;
            mine |= f instanceof MineFragment;
        }
        assertTrue(tool && mine);
        System.out.println("tabs: ElectronicFragment, AudioToolFragment, MineFragment");

        // once agreed, the next start skips the dialog and goes straight on
        ShadowDialog.reset();
        // Recorded dialogs were cleared just before, so any dialog seen now comes from this second
        // launch.
        StartActivity again = launch();
        assertNull(ShadowDialog.getLatestDialog());
        // It finishes straight away with no dialog.
        assertTrue(again.isFinishing());
    }

    @Test
    public void disagreeingCloses() {
        StartActivity start = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
        // The first flag in the LuckyPrivacy preferences still reads true (also its default), so
        // refusing did not set it to false.
        assertTrue(start.getSharedPreferences("LuckyPrivacy", 0).getBoolean("first", true));
    }
}
