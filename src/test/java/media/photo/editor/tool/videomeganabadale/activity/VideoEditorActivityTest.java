/*
 * Checks that TrimmerActivity's progress callback writes a percentage into its dialog, that
 * cancelling the dialog stops the running FFmpeg job without reporting completion, and that the
 * activity can still trim afterwards. A long loop job is started directly through VideoEditor so
 * there is time to watch progress and cancel.
 */
package media.photo.editor.tool.videomeganabadale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import media.photo.editor.tool.videomeganabadale.R;
import media.photo.editor.tool.videomeganabadale.TestMedia;
import media.photo.editor.tool.videomeganabadale.utils.VideoEditor;
import media.photo.editor.tool.videomeganabadale.utils.VideoEditorProtocol.EditCompleteCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void progressDialogShowsPercentAndItsCancelKillsFFmpeg() {
        String clip = TestMedia.clip(tmp.getRoot(), "clip.mp4", 2).getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimmerActivity.class)
                .putExtra("EXTRA_VIDEO_PATH", clip);
        final TrimmerActivity activity = Robolectric.buildActivity(TrimmerActivity.class, intent).setup().get();
        // The end mark starts at the clip's full length, 2000 ms for this 2 s clip, once the
        // player has loaded.
        TestMedia.idleUntil(() -> activity.endMs == 2000);
        // The anonymous callback cannot assign a local variable, so a one-element array records
        // whether completion arrived.
        final boolean[] done = {false};
        VideoEditor.getInstance(activity.getApplicationContext()).loopVideo(clip, 1f, 10000,
                activity.new EditorProgressCallback(), new EditCompleteCallback() {
                    public void onComplete(Object result) {
                        done[0] = true;
                    }

                    public void onCancel() {
                    }
                });
        // The message must match, for example, "Processing - 37%", proving that progress reached
        // the dialog.
        TestMedia.idleUntil(() -> activity.progressDialog != null
                && String.valueOf(shadowOf(activity.progressDialog).getMessage()).matches("Processing - \\d+%"));
        activity.progressDialog.cancel();
        // Once FFmpeg reports no running command, the completion callback must not have fired.
        TestMedia.idleUntil(() -> !FFmpeg.getInstance(activity).isFFmpegCommandRunning());
        assertFalse(done[0]);

        // With the default marks, Done trims the whole 2 s clip, so the output should probe at 2 s
        // within a quarter second, and the dialog must be closed afterwards.
        activity.findViewById(R.id.btDone).performClick();
        TestMedia.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2.0, TestMedia.duration(shadowOf(activity).getResultIntent().getStringExtra("DESTURL")), 0.25);
        assertFalse(activity.progressDialog.isShowing());
    }
}
