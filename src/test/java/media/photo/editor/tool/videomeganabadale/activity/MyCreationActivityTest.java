/*
 * Tests the saved-videos screen. Each test writes files into AppUtils.APP_DIRECTORY, starts
 * MyCreationActivity, and checks which files are listed and in what order, the play and share
 * intents, delete with its confirmation dialog, and the empty-folder state. setUp wipes the folder
 * first, so each test sees only the files it wrote.
 */
package media.photo.editor.tool.videomeganabadale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import media.photo.editor.tool.videomeganabadale.R;
import media.photo.editor.tool.videomeganabadale.utils.AppUtils;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {
    /**
     * Both fields are set by start, which every test must call before using them.
     */
    private MyCreationActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Files left by earlier tests would change the list and its count, so the folder is
        // emptied and recreated.
        FileUtils.deleteDirectory(AppUtils.APP_DIRECTORY);
        AppUtils.APP_DIRECTORY.mkdirs();
    }

    /**
     * Writes the given number of zero bytes; only the size and the name matter to the listing.
     */
    private File saved(String name, int bytes) throws Exception {
        File file = new File(AppUtils.APP_DIRECTORY, name);
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    private void start() {
        // setup runs the activity through create, start and resume, and the idle afterwards runs
        // posted work so the list is filled before any assertion.
        activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        list = activity.findViewById(R.id.rv_mycreation);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int position, int id) {
        // findViewHolderForAdapterPosition returns a holder only for rows that are laid out, so
        // positions must be on screen.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    private void deleteFirst(int button) {
        tap(0, R.id.tv_delete);
        // The delete tap has to open a confirmation dialog; idling after the button press lets the
        // list and the empty state update.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsPlaysSharesAndDeletes() throws Exception {
        // The sizes straddle a boundary: the test expects the 1025-byte Video_200 to be listed and
        // the 1024-byte Video_300 to be left out, while notes.txt is left out by its name.
        File older = saved("Video_100.mp4", 2048);
        File newer = saved("Video_200.mp4", 1025);
        File small = saved("Video_300.mp4", 1024);
        saved("notes.txt", 2048);
        start();
        // The expected order puts Video_200 before Video_100, so row 0 is newer and row 1 is older
        // in the taps below.
        assertEquals(Arrays.asList(newer.getPath(), older.getPath()), MyCreationActivity.listVieo);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.novideo).getVisibility());

        tap(0, R.id.iv_thumb);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(newer), play.getData());
        assertEquals("video/*", play.getType());

        tap(1, R.id.tv_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(older), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Negative keeps both the file and the row; each positive press removes row 0 and its
        // file.
        deleteFirst(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(newer.exists());
        assertEquals(2, list.getAdapter().getItemCount());
        deleteFirst(DialogInterface.BUTTON_POSITIVE);
        assertFalse(newer.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        // After the last listed file goes, the empty text replaces the list, while the unlisted
        // small file stays on disk.
        deleteFirst(DialogInterface.BUTTON_POSITIVE);
        assertFalse(older.exists());
        assertTrue(small.exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.novideo).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFolderShowsText() {
        // A stale entry is put in the static list first; the empty text must still show, so start
        // has to rebuild the list from the folder.
        MyCreationActivity.listVieo.add("left over");
        start();
        assertTrue(activity.findViewById(R.id.novideo).isShown());
        assertEquals(View.GONE, list.getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
