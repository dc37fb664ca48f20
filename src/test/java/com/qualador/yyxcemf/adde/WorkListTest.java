/*
 * Checks the works list on the second tab of MainActivity, which is filled from the audio files in
 * the app's music folder. The test makes two short mp3 files with ffmpeg, opens the tab and waits
 * for two rows. It then drives each row's rename, delete and share buttons. Row views are reached
 * by forcing a layout of the RecyclerView, and dialog buttons by searching the dialog's view tree
 * for text. Results are checked on disk, in the rows and in the started intent.
 */
package com.qualador.yyxcemf.adde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.zuoye.jinglin.luoxue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Works list of the audio-tool tab: the music folder's audio files; rename, delete (confirmed), share. */
@RunWith(RobolectricTestRunner.class)
public class WorkListTest {

    /**
     * Measuring and laying out at 1080×1920 makes the RecyclerView create holders; a position not
     * laid out has no holder, and the lookup throws.
     */
    private static View row(RecyclerView list, int position, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Clicks the dialog button showing the given text. */
    private static boolean clickText(View v, String text) {
        // Clicks the first matching TextView found depth-first; returns false if none matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static Dialog dialog() {
        // Runs pending main-thread work so the dialog from the last click is shown before it is
        // taken.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsRenamesDeletesAndSharesWorks() throws Exception {
        // a device keeps the public Music folder under external storage (the FileProvider's external-path root)
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getParentFile().toPath());
        File dir = new File(App.getInstance().getMusicPath());
        // The extra dot in the name shows that rename removes only the last extension.
        File a = TestSupport.ffmpeg(new File(dir, "a.take2.mp3"), "-f", "lavfi", "-i", "sine=duration=1");
        File b = TestSupport.ffmpeg(new File(dir, "b.mp3"), "-f", "lavfi", "-i", "sine=duration=1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((QMUIViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        RecyclerView list = main.findViewById(R.id.recycler_work);
        // The list loads asynchronously, so the test waits until the adapter shows both files.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 30_000);
        // The row order is not assumed; first is the row holding a.take2.mp3.
        int first = ((TextView) row(list, 0, R.id.tv_item1)).getText().toString().equals("a.take2.mp3") ? 0 : 1;
        // The second line of a row is the file's modification time as yyyy-MM-dd HH:mm.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(a.lastModified())),
                ((TextView) row(list, first, R.id.tv_item2)).getText().toString());

        // rename: an empty name is refused, a new one renames the file and the row
        row(list, first, R.id.rename).performClick();
        Dialog rename = dialog();
        EditText name = findEdit(rename.getWindow().getDecorView());
        assertEquals("a.take2", name.getText().toString());
        name.setText("");
        // An empty name shows a toast and leaves the file alone.
        clickText(rename.getWindow().getDecorView(), "确定");
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        assertTrue(a.exists());
        name.setText("铃声");
        clickText(rename.getWindow().getDecorView(), "确定");
        // The original .mp3 extension is added back to the new name.
        File renamed = new File(dir, "铃声.mp3");
        assertTrue(renamed.exists());
        assertFalse(a.exists());
        assertEquals("铃声.mp3", ((TextView) row(list, first, R.id.tv_item1)).getText().toString());

        // delete: only after confirming
        row(list, 1 - first, R.id.delete).performClick();
        // The file is deleted only once the confirm button in the dialog is clicked.
        clickText(dialog().getWindow().getDecorView(), "确定");
        assertFalse(b.exists());
        assertEquals(1, list.getAdapter().getItemCount());

        // share: a share intent for the file
        row(list, 0, R.id.share).performClick();
        // The started activity is a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream URI ends in the renamed file's name.
        assertEquals("铃声.mp3", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    private static EditText findEdit(View v) {
        // Returns the first EditText found depth-first, or null if none.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
