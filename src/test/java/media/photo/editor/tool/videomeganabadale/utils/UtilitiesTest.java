/*
 * Robolectric tests cover the AppUtils helpers for files, preferences, colour and bitmaps;
 * VideoControl's duration formatting and playback; AspectRatio lookup; IconButton tinting;
 * ViewFindUtils; and MyBounceInterpolator. setUp builds a plain Activity with the app theme and
 * clears AppUtils' private static accentColor by reflection, so a colour stored by an earlier test
 * never carries over.
 */
package media.photo.editor.tool.videomeganabadale.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;

import media.photo.editor.tool.videomeganabadale.R;
import media.photo.editor.tool.videomeganabadale.TestMedia;
import media.photo.editor.tool.videomeganabadale.splashexit.view.MyBounceInterpolator;
import media.photo.editor.tool.videomeganabadale.splashexit.view.ViewFindUtils;
import media.photo.editor.tool.videomeganabadale.utils.Constants.AspectRatio;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        // accentColor is static and private, so reflection is the only way to reset it between
        // tests.
        Field accent = AppUtils.class.getDeclaredField("accentColor");
        accent.setAccessible(true);
        accent.set(null, null);
    }

    /**
     * Writes a file of the given size. The random bytes are seeded by the size, so files of equal
     * size get equal content.
     */
    private File file(File dir, String name, int bytes) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        byte[] data = new byte[bytes];
        new Random(bytes).nextBytes(data);
        Files.write(f.toPath(), data);
        return f;
    }

    @Test
    public void copyAndDeleteFiles() throws Exception {
        File src = file(new File(tmp.getRoot(), "a/b"), "x.bin", 3000);
        // The copy target already holds 5000 bytes. Comparing the full arrays shows copyFile
        // replaces a larger file completely rather than overwriting only its start.
        File copy = file(tmp.getRoot(), "copy.bin", 5000);
        AppUtils.copyFile(src, copy);
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(copy.toPath()));

        file(new File(tmp.getRoot(), "a/b/c"), "y.bin", 1500);
        // Copying a/b into out yields out/b/..., so the source directory lands under the
        // destination by its own name.
        AppUtils.copyFileOrDirectory(tmp.getRoot() + "/a/b", tmp.getRoot() + "/out");
        assertEquals(1500, new File(tmp.getRoot(), "out/b/c/y.bin").length());
        assertEquals(3000, new File(tmp.getRoot(), "out/b/x.bin").length());

        // Length reported for an empty directory on this file system, since the delete count
        // includes directories too.
        long dirBytes = tmp.newFolder().length();
        new AppUtils();
        assertTrue(AppUtils.deleteFile(new File(tmp.getRoot(), "out")));
        // The count is the two files, 3000 + 1500 = 4500 bytes, plus the three directories out,
        // out/b and out/b/c at dirBytes each.
        assertEquals(4500 + 3 * dirBytes, AppUtils.mDeleteFileCount);
        assertFalse(new File(tmp.getRoot(), "out").exists());
        // A second delete of a missing tree must return false.
        assertFalse(AppUtils.deleteFile(new File(tmp.getRoot(), "out")));

        file(AppUtils.TEMP_VIDED_DIRECTORY, "v.mp4", 10);
        file(new File(AppUtils.TEMP_AUDIO_DIRECTORY, "d"), "a.mp3", 10);
        AppUtils.deleteVideoTempDir();
        AppUtils.deleteAudioTempDir();
        // The temp folders are emptied off the test thread, so the test waits until both list no
        // entries while the folders themselves remain.
        TestMedia.idleUntil(() -> AppUtils.TEMP_VIDED_DIRECTORY.list().length + AppUtils.TEMP_AUDIO_DIRECTORY.list().length == 0);
        // without the folders (no storage permission) there is nothing to delete
        assertTrue(AppUtils.TEMP_VIDED_DIRECTORY.delete() && AppUtils.TEMP_AUDIO_DIRECTORY.delete());
        // With the folders gone, these calls must neither fail nor recreate them. mkdirs then
        // returning true proves they were still absent, and it also restores them.
        AppUtils.deleteVideoTempDir();
        AppUtils.deleteAudioTempDir();
        assertTrue(AppUtils.TEMP_VIDED_DIRECTORY.mkdirs() && AppUtils.TEMP_AUDIO_DIRECTORY.mkdirs());
    }

    @Test
    public void preferencesThemeAndBitmaps() {
        // With no stored preference, the folder name falls back to AppUtils.appName. A stored
        // exportFolderName wins once written.
        assertEquals(AppUtils.appName, AppUtils.exportFolderName(activity));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("exportFolderName", "Mine").commit();
        assertEquals("Mine", AppUtils.exportFolderName(activity));
        assertEquals(0xFFFF4081, AppUtils.fetchAccentColor(activity));

        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        File png = new File(tmp.getRoot(), "b.png");
        assertEquals(png.getAbsolutePath(), AppUtils.saveBitmapToFile(bitmap, png));
        assertTrue(png.length() > 0);
        // A parent directory that does not exist makes the save return null instead of a path.
        assertNull(AppUtils.saveBitmapToFile(bitmap, new File(tmp.getRoot(), "no/b.png")));
    }

    @Test
    public void videoControl() {
        File clip = TestMedia.clip(tmp.getRoot(), "clip.mp4", 2);
        assertEquals(2000, VideoControl.getDuration(activity, Uri.fromFile(clip)));
        // An unreadable source gives 0 ms rather than an error.
        assertEquals(0, VideoControl.getDuration(activity, Uri.parse("/none.mp4")));
        // 3723456 ms is 1 h, 2 min, 3 s and 456 ms. The text keeps hundredths and drops the last
        // millisecond, giving "01:02:03.45".
        assertEquals("01:02:03.45", VideoControl.getDuration(3723456));
        assertEquals("00:00:05.07", VideoControl.getDuration(5070));
        assertEquals("01:02:03", VideoControl.getDurationInSecond(3723456));
        // Parsing reverses the format. 00:01:02.50 is 62 * 1000 + 500 = 62500 ms, and 01:02:03.45
        // becomes 3723450, 6 ms short of the value formatted above.
        assertEquals(62500, VideoControl.progressDurationInMs("00:01:02.50"));
        assertEquals(3723450, VideoControl.progressDurationInMs("01:02:03.45"));

        VideoView video = new VideoView(activity);
        video.setVisibility(View.GONE);
        // injectVideo is expected to make a hidden view visible, set its path and start playback.
        VideoControl.injectVideo(activity, video, clip.getPath());
        assertEquals(View.VISIBLE, video.getVisibility());
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(clip.getPath(), shadow.getVideoPath());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }

    @Test
    public void aspectRatioFromInt() {
        // Every constant must round-trip through its type, and unknown values such as 13 and -1
        // fall back to AspectRatioOther.
        for (AspectRatio ratio : AspectRatio.values()) {
            assertSame(ratio, AspectRatio.fromInt(ratio.type));
        }
        assertSame(AspectRatio.AspectRatioOther, AspectRatio.fromInt(13));
        assertSame(AspectRatio.AspectRatioOther, AspectRatio.fromInt(-1));
    }

    @Test
    public void iconButtonTintsAndViewLookups() {
        IconButton button = new IconButton(activity);
        ImageView icon = (ImageView) button.findViewById(R.id.iconImage);
        TextView title = (TextView) button.findViewById(R.id.iconTitle);
        // Highlighting tints both the title and the icon with the theme accent, using an SRC_IN
        // filter on the icon.
        button.highlight(true);
        assertEquals(0xFFFF4081, title.getCurrentTextColor());
        assertEquals(new PorterDuffColorFilter(0xFFFF4081, PorterDuff.Mode.SRC_IN), icon.getColorFilter());
        // Disabling overrides the highlight with gray, and an un-highlighted title turns white.
        button.setEnabled(false);
        assertFalse(button.isEnabled());
        assertEquals(Color.GRAY, title.getCurrentTextColor());
        assertEquals(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN), icon.getColorFilter());
        button.highlight(false);
        assertEquals(Color.WHITE, title.getCurrentTextColor());

        assertSame(title, ViewFindUtils.find(button, R.id.iconTitle));
        // Both lookups return the child while it is attached. After the child is removed, hold
        // still returns it but find returns null, so hold keeps the view it found before.
        assertSame(title, ViewFindUtils.hold(button, R.id.iconTitle));
        ((ViewGroup) title.getParent()).removeView(title);
        assertSame(title, ViewFindUtils.hold(button, R.id.iconTitle));
        assertNull(ViewFindUtils.find(button, R.id.iconTitle));
    }

    @Test
    public void bounceInterpolator() {
        MyBounceInterpolator bounce = new MyBounceInterpolator(1, 10);
        // The curve starts at 0. With amplitude 1 and frequency 10 it ends near 1.3087, while an
        // amplitude of 0.01 brings the end to 1.
        assertEquals(0, bounce.getInterpolation(0), 1e-6);
        assertEquals(1.3087, bounce.getInterpolation(1), 1e-3);
        assertEquals(1, new MyBounceInterpolator(0.01, 10).getInterpolation(1), 1e-6);
    }
}
