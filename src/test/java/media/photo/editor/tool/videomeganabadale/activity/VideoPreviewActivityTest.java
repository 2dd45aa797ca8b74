/*
 * Tests the preview screen that plays a clip, sends it to TrimmerActivity, and returns whichever
 * video it holds last. Trim results are faked by passing ready-made clips back as DESTURL, so no
 * trimming runs here. Each result reloads the player, deletes the previous result file but never
 * the original, and sets whether Trim is shown from the new length.
 */
package media.photo.editor.tool.videomeganabadale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

import media.photo.editor.tool.videomeganabadale.R;
import media.photo.editor.tool.videomeganabadale.TestMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Waits until the player has loaded the given length, then checks that it was given the path
     * as passed.
     */
    static VideoPreviewActivity preview(String path, int ms) {
        VideoPreviewActivity p = Robolectric.buildActivity(VideoPreviewActivity.class,
                new Intent().putExtra("EXTRA_VIDEO_PATH", path)).setup().get();
        TestMedia.idleUntil(() -> p.mediaPlayer != null && p.duration == ms);
        assertEquals(DataSource.toDataSource(p, Uri.parse(path)), shadowOf(p.mediaPlayer).getDataSource());
        return p;
    }

    @Test
    public void trimResultsReplaceTheVideoAndDoneReturnsIt() {
        File clip = TestMedia.clip(tmp.getRoot(), "clip.mp4", 4);
        // The 2 s and 1 s clips stand in for trim outputs; their lengths decide the Trim button's
        // state.
        File first = TestMedia.clip(tmp.getRoot(), "first.mp4", 2);
        File second = TestMedia.clip(tmp.getRoot(), "second.mp4", 1);
        VideoPreviewActivity p = preview(clip.getPath(), 4000);
        p.findViewById(R.id.btPlay).performClick();
        assertTrue(p.mediaPlayer.isPlaying());
        // For the 4 s clip Trim is shown; the test expects it hidden for a 1 s clip and shown for
        // 2 s.
        assertEquals(View.VISIBLE, p.findViewById(R.id.trimvideo).getVisibility());

        p.findViewById(R.id.trimvideo).performClick();
        IntentForResult trim = shadowOf(p).getNextStartedActivityForResult();
        // The trimmer is started under request code 4000 with the clip's plain path.
        assertEquals(4000, trim.requestCode);
        assertEquals(TrimmerActivity.class.getName(), trim.intent.getComponent().getClassName());
        assertEquals(clip.getPath(), trim.intent.getStringExtra("EXTRA_VIDEO_PATH"));
        // An OK result reloads the player with the returned file, which then has to report 2000
        // ms.
        shadowOf(p).receiveResult(trim.intent, Activity.RESULT_OK, new Intent().putExtra("DESTURL", first.getPath()));
        TestMedia.idleUntil(() -> p.mediaPlayer != null && p.duration == 2000);
        assertEquals(View.VISIBLE, p.findViewById(R.id.trimvideo).getVisibility());
        // a second result replaces the first, whose file is removed; the 1 s clip hides Trim
        shadowOf(p).receiveResult(trim.intent, Activity.RESULT_OK, new Intent().putExtra("DESTURL", second.getPath()));
        TestMedia.idleUntil(() -> p.mediaPlayer != null && p.duration == 1000);
        assertEquals(DataSource.toDataSource("file://" + second.getPath()), shadowOf(p.mediaPlayer).getDataSource());
        assertEquals(View.GONE, p.findViewById(R.id.trimvideo).getVisibility());
        // Only the replaced result file is deleted; the original clip stays.
        assertFalse(first.exists());
        assertTrue(clip.exists());

        p.findViewById(R.id.btDone).performClick();
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertEquals("file://" + second.getPath(), shadowOf(p).getResultIntent().getStringExtra("DESTURL"));
    }

    @Test
    public void cancelReturnsCanceled() {
        // A 1 s clip hides Trim from the start, and Cancel finishes with RESULT_CANCELED.
        VideoPreviewActivity p = preview(TestMedia.clip(tmp.getRoot(), "clip.mp4", 1).getPath(), 1000);
        assertEquals(View.GONE, p.findViewById(R.id.trimvideo).getVisibility());
        p.findViewById(R.id.btCancel).performClick();
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
    }
}
