/*
 * Launches SplashActivity and runs the shared TrimFlowTest.pickTrimAndOpen flow from its start
 * button with a 4 s clip in a per-test temporary folder. This checks that picking a clip from the
 * splash screen leads through trimming into the editor.
 */
package media.photo.editor.tool.videomeganabadale.splashexit.activity;

import media.photo.editor.tool.videomeganabadale.R;
import media.photo.editor.tool.videomeganabadale.TestMedia;
import media.photo.editor.tool.videomeganabadale.activity.TrimFlowTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashPickFlowTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pickedClipIsTrimmedAndOpensInTheEditor() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TrimFlowTest.pickTrimAndOpen(splash, R.id.ivStart, TestMedia.clip(tmp.getRoot(), "clip.mp4", 4));
    }
}
