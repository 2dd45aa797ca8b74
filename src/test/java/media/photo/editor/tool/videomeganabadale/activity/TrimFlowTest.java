/*
 * Exercises the pick-and-trim path: the home screen launches a gallery pick, resolves the chosen
 * content uri to a file path through a fake provider, opens TrimmerActivity, and passes the
 * trimmed result on to VideoMeGanaBadaleActivity. pickTrimAndOpen is public and static so other
 * tests can run the same flow from their own start view. The trimmer is driven by dragging its
 * seek bar and pressing the start and end buttons, and the output is checked with ffprobe.
 */
package media.photo.editor.tool.videomeganabadale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import media.photo.editor.tool.videomeganabadale.R;
import media.photo.editor.tool.videomeganabadale.TestMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrimFlowTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The wait ties this helper to 4 s clips; a clip of any other length would never reach 4000
     * and would time out after 60 s.
     */
    static TrimmerActivity trimmer(Intent intent) {
        TrimmerActivity t = Robolectric.buildActivity(TrimmerActivity.class, intent).setup().get();
        TestMedia.idleUntil(() -> t.mediaPlayer != null && t.duration == 4000);
        return t;
    }

    /**
     * The idle after the drag lets the bar's listener move the player before the button records
     * the position: on a 4000 ms clip, 0.25 gives 1000 ms ("00:01") and 0.75 gives 3000 ms
     * ("00:03").
     */
    static void mark(TrimmerActivity t, double fraction, int button) {
        TestMedia.drag((SeekBar) t.findViewById(R.id.handlerTop), fraction);
        shadowOf(Looper.getMainLooper()).idle();
        t.findViewById(button).performClick();
    }

    /** Picks the 4 s clip from the home's start view, keeps 1 s to 3 s in the trimmer and feeds the result back. */
    public static void pickTrimAndOpen(Activity home, int startId, File clip) {
        // This first provider offers only a display name, so the home screen can find no file
        // path.
        TestMedia.provide("picker", new String[]{"_display_name"}, clip.getName());
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(startId).performClick();
        IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        // The pick goes out under request code 671, wrapped in a chooser whose EXTRA_INTENT holds
        // the actual video pick.
        assertEquals(671, pick.requestCode);
        Intent gallery = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals("video/*", gallery.getType());
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        // a provider without the file column gives no path, so nothing opens
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picker/video/7")));
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        // Now the provider answers with the _data column, so the same uri resolves to the clip's
        // path.
        TestMedia.provide("picker", new String[]{"_data"}, clip.getPath());

        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picker/video/7")));
        IntentForResult trim = shadowOf(home).getNextStartedActivityForResult();
        // The trimmer is started under request code 4000 and gets the resolved path as
        // EXTRA_VIDEO_PATH.
        assertEquals(4000, trim.requestCode);
        assertEquals(TrimmerActivity.class.getName(), trim.intent.getComponent().getClassName());
        assertEquals(clip.getPath(), trim.intent.getStringExtra("EXTRA_VIDEO_PATH"));
        TrimmerActivity t = trimmer(trim.intent);
        mark(t, 0.25, R.id.btSetStart);
        mark(t, 0.75, R.id.btSetEnd);
        assertEquals("00:01 - 00:03", ((TextView) t.findViewById(R.id.textTrimRange)).getText().toString());
        t.findViewById(R.id.btDone).performClick();
        // Done starts an ffmpeg run in the background, and the activity finishes only when that
        // run ends.
        TestMedia.idleUntil(t::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
        String dest = shadowOf(t).getResultIntent().getStringExtra("DESTURL");
        // Keeping 1 s to 3 s should give about 2 s; the check allows half a second either way.
        assertEquals(2.0, TestMedia.duration(dest), 0.5);

        shadowOf(home).clearNextStartedActivities();
        shadowOf(home).receiveResult(trim.intent, Activity.RESULT_OK, shadowOf(t).getResultIntent());
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoMeGanaBadaleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("file://" + dest, open.getStringExtra("EXTRA_VIDEO_PATH"));
        // the next trim result replaces this one, whose file is removed
        shadowOf(home).receiveResult(trim.intent, Activity.RESULT_OK, new Intent().putExtra("DESTURL", clip.getPath() + ".2"));
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("EXTRA_VIDEO_PATH").endsWith(".mp4.2"));
        assertFalse(new File(dest).exists());
        assertTrue(clip.exists());
    }

    @Test
    public void mainActivityShowsItsButtonsAndPicksAndTrims() {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // This fails unless the manifest declares MainActivity.
        assertNotNull(launch.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0));
        MainActivity m = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // storage denied with "don't ask again" (no rationale) is not asked again
        ShadowActivity.PermissionsRequest asked = shadowOf(m).getLastRequestedPermission();
        TestMedia.answer(m, asked.requestedPermissions, PackageManager.PERMISSION_DENIED);
        // The same request object is still the last one, so the denial caused no second request.
        assertSame(asked, shadowOf(m).getLastRequestedPermission());
        assertTrue(m.findViewById(R.id.start).isShown());
        assertTrue(m.findViewById(R.id.creation).isShown());
        m.findViewById(R.id.creation).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        pickTrimAndOpen(m, R.id.start, TestMedia.clip(tmp.getRoot(), "clip.mp4", 4));
    }

    @Test
    public void trimmerRefusesAnEmptyRangeAndCancels() {
        File clip = TestMedia.clip(tmp.getRoot(), "clip.mp4", 4);
        TrimmerActivity t = trimmer(new Intent().putExtra("EXTRA_VIDEO_PATH", clip.getPath()));
        // End at 1000 ms before start at 2000 ms has to be refused with a toast, leaving the
        // trimmer open.
        mark(t, 0.5, R.id.btSetStart);
        mark(t, 0.25, R.id.btSetEnd);
        t.findViewById(R.id.btDone).performClick();
        assertEquals("End must be after start", ShadowToast.getTextOfLatestToast());
        assertFalse(t.isFinishing());
        t.findViewById(R.id.btCancel).performClick();
        assertTrue(t.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(t).getResultCode());
    }
}
