/*
 * Each test starts from MainActivity switched to pager page 2 by openMineTab. It clicks that
 * page's buttons and uses TestSupport.next to build the screen each click starts. click() idles
 * the main looper after every click, so queued work runs before the next assertion and the next
 * click is accepted. The personalised-ads state is read through AdSdkHelper's static getter: a
 * SetPersonalizedActivity built after MainActivity changed the setting shows that change. Icons
 * are compared by the resource id their drawable was created from. The ICP screen is built
 * directly, without going through the tab.
 */
package com.qualador.yyxcemf.adde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qualador.yyxcemf.adde.activity.FeedbackActivity;
import com.qualador.yyxcemf.adde.activity.IcpActivity;
import com.qualador.yyxcemf.adde.activity.PrivacyActivity;
import com.qualador.yyxcemf.adde.activity.SetPersonalizedActivity;
import com.qualador.yyxcemf.adde.ad.AdSdkHelper;
import com.zuoye.jinglin.luoxue.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs of the Mine tab: privacy pages, personalised-ads switch, feedback; and the ICP page. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    /**
     * Holds the screenshot that the feedback test hands to the image picker.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity main;

    @Before
    public void openMineTab() {
        // setup() takes the activity through create, start and resume.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((QMUIViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        // Idling lets the selected page build its views before the tests look them up.
        shadowOf(main.getMainLooper()).idle();
    }

    /** A click through ButterKnife's debouncer, which re-enables clicks on the next main-looper turn. */
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(Activity a) {
        // The title lives on the inner top bar of QMUITopBarLayout.
        return ((QMUITopBarLayout) a.findViewById(R.id.topBar)).getTopBar().getTitle().toString();
    }

    private static int iconOf(Activity a, int id) {
        // getCreatedFromResId gives the mipmap id the icon was loaded from, so the icon state can
        // be compared by id.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void privacyPagesFallBackToTheBundledCopy() throws Exception {
        // Each row pairs the expected title with its bundled asset file; index i matches
        // buttons[i].
        String[][] cases = {{"隐私政策", "privacy_policy.html"}, {"用户协议", "user_agreement.html"}};
        int[] buttons = {R.id.qib_private, R.id.qib_user};
        for (int i = 0; i < 2; i++) {
            click(main.findViewById(buttons[i]));
            // The click started PrivacyActivity; next() builds it from that intent.
            PrivacyActivity page = TestSupport.next(main, PrivacyActivity.class);
            assertEquals(cases[i][0], title(page));
            WebView web = page.findViewById(R.id.webView);
            String bundled = "file:///android_asset/" + cases[i][1];
            // Waits until the WebView's last loaded URL is the bundled asset, whatever the page
            // loaded before it; 60 s is the cap.
            TestSupport.idleUntil(() -> bundled.equals(shadowOf(web).getLastLoadedUrl()), 60_000);
        }
    }

    @Test
    public void personalisedAdsSwitchFlipsSettingAndIcon() {
        // Precondition: personalised ads are on when the test starts.
        assertTrue(AdSdkHelper.isPersonalAdsOpen());
        click(main.findViewById(R.id.qib_user_notice));
        assertFalse(AdSdkHelper.isPersonalAdsOpen());
        // The switch icon changes together with the setting.
        assertEquals(R.mipmap.icon_set_notice_close, iconOf(main, R.id.qib_user_notice));
        assertEquals("个性化广告已关闭", ShadowToast.getTextOfLatestToast());

        // A newly built settings screen reads the same setting, so it opens showing the closed
        // icon.
        SetPersonalizedActivity settings = Robolectric.buildActivity(SetPersonalizedActivity.class).setup().get();
        assertEquals(R.mipmap.icon_set_notice_close, iconOf(settings, R.id.qib_personalized_ad));
        // Toggling on this screen turns the setting back on and swaps the icon to open.
        click(settings.findViewById(R.id.qib_personalized_ad));
        assertTrue(AdSdkHelper.isPersonalAdsOpen());
        assertEquals(R.mipmap.icon_set_notice_open, iconOf(settings, R.id.qib_personalized_ad));
    }

    @Test
    public void feedbackNeedsTextThenThanksAndCloses() throws Exception {
        click(main.findViewById(R.id.qib_advice));
        FeedbackActivity feedback = TestSupport.next(main, FeedbackActivity.class);
        // Submitting with empty text only shows a prompt toast; the screen stays open.
        click(feedback.findViewById(R.id.btnSubmit));
        assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ImageView choice = feedback.findViewById(R.id.qiv_choice);
        click(choice);
        // The picker is started for a result, filtered to image types.
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        // A 64x64 red PNG, one frame.
        File png = TestSupport.ffmpeg(tmp.newFile("shot.png"), "-f", "lavfi", "-i", "color=red:s=64x64", "-frames:v", "1");
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The picked image loads in the background, so the test waits until the image view holds a
        // drawable that is not the feed_ic_empty placeholder.
        TestSupport.idleUntil(() -> choice.getDrawable() != null
                && shadowOf(choice.getDrawable()).getCreatedFromResId() != R.mipmap.feed_ic_empty, 30_000);

        ((EditText) feedback.findViewById(R.id.edit_des)).setText("导出太慢");
        // With text entered, submitting shows a toast starting with the success prefix and closes
        // the screen.
        click(feedback.findViewById(R.id.btnSubmit));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("反馈成功"));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void icpPageLoadsAndBackGoesBackInThePageElseCloses() {
        // Built directly, without an intent; it loads the URL from R.string.icp_url.
        IcpActivity icp = Robolectric.buildActivity(IcpActivity.class).setup().get();
        WebView web = icp.findViewById(R.id.webView);
        assertEquals(icp.getString(R.string.icp_url), shadowOf(web).getLastLoadedUrl());
        // Two history entries make exactly one step back possible.
        shadowOf(web).pushEntryToHistory("https://beian.miit.gov.cn/a");
        shadowOf(web).pushEntryToHistory("https://beian.miit.gov.cn/b");
        // The first press goes back inside the WebView and keeps the screen open.
        click(icp.findViewById(R.id.top_bar_right_image));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(icp.isFinishing());
        // With no page left to go back to, the second press closes the activity.
        click(icp.findViewById(R.id.top_bar_right_image));
        assertTrue(icp.isFinishing());
    }
}
