/*
 * Robolectric tests run each VideoEditor operation on short clips and songs made with ffmpeg, then
 * check the results by stream size, stream types, durations, volume and SSIM against the source.
 * edit() connects each asynchronous call to the test: it passes an EditCompleteCallback and idles
 * until that callback fires. The progress callback collects messages so tests can check reported
 * percentages. ShadowMediaMetadataRetriever is fed audio flags and frames, because under
 * Robolectric it reports only what is added to it.
 */
package media.photo.editor.tool.videomeganabadale.utils;

import static android.media.MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import media.photo.editor.tool.videomeganabadale.TestMedia;
import media.photo.editor.tool.videomeganabadale.utils.VideoEditorProtocol.EditCompleteCallback;
import media.photo.editor.tool.videomeganabadale.utils.VideoEditorProtocol.EditProgressCallback;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context app;
    private VideoEditor editor;
    private String clip;
    /**
     * Progress messages in arrival order, shared by all operations in a test.
     */
    private final List<String> messages = new ArrayList<>();
    private final EditProgressCallback progress = new EditProgressCallback() {
        public void onStart(String command) {
        }

        public void onProgress(String message) {
            messages.add(message);
        }

        public void onFinish(String command) {
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        editor = VideoEditor.getInstance(app);
        // Every test gets a fresh 2 s clip of 160x120 in its own temporary folder.
        clip = TestMedia.clip(tmp.getRoot(), "clip.mp4", 2).getPath();
    }

    /** Runs an editing call and waits for its EditCompleteCallback; returns what it handed back, or "cancel". */
    private String edit(Consumer<EditCompleteCallback> call) {
        // A one-slot array lets the anonymous callback store its answer in a local variable. It
        // stays null until either callback method runs.
        final Object[] out = {null};
        call.accept(new EditCompleteCallback() {
            public void onComplete(Object result) {
                // A null result is stored as "null" so the wait still ends.
                out[0] = result == null ? "null" : result;
            }

            public void onCancel() {
                out[0] = "cancel";
            }
        });
        TestMedia.idleUntil(() -> out[0] != null);
        return (String) out[0];
    }

    private static String size(String path) {
        // Keeps the first video stream's size, such as "160,120".
        return TestMedia.probe(path, "stream=width,height").split("\n")[0];
    }

    private static String kinds(String path) {
        // Sorted distinct stream types joined by commas, such as "audio,video", so stream order
        // does not matter.
        return String.join(",", new TreeSet<>(Arrays.asList(TestMedia.streams(path).split("\n"))));
    }

    private static void hasAudio(String path) {
        // Marks the file as having sound for every MediaMetadataRetriever check the editor makes
        // on that path.
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_HAS_AUDIO, "yes");
    }

    /** How alike (0 to 1) the first frame of path is to that of the second input. */
    private static double ssim(String path, String... second) {
        // The second input is given as raw ffmpeg arguments, so seek options such as -ss can come
        // before its own -i.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-i", path));
        command.addAll(Arrays.asList(second));
        command.addAll(Arrays.asList("-lavfi", "ssim", "-frames:v", "1", "-f", "null", "-"));
        // Reads the combined "All:" score from ffmpeg's ssim report.
        return Double.parseDouble(TestMedia.run(command.toArray(new String[0])).replaceAll("(?s).*All:([0-9.]+).*", "$1"));
    }

    private String song(int seconds) {
        // Songs are marked as having audio so the editor treats them as sound sources.
        String song = TestMedia.song(tmp.getRoot(), "song" + seconds + ".mp3", seconds).getPath();
        hasAudio(song);
        return song;
    }

    @Test
    public void extractFrameWritesOneStill() {
        // Asks for the frame at 1500 ms and expects a 160x120 JPEG path back.
        String out = edit(cb -> editor.extractFrame(clip, 1500, cb));
        assertTrue(out.endsWith(".jpg"));
        assertEquals("160,120", size(out));
        // the still is the frame at 1.5 s, not the one at the whole second
        assertTrue(ssim(out, "-ss", "1.5", "-i", clip) > 0.97);
    }

    @Test
    public void trimAudioAndVolume() {
        String song = song(3);
        // Trimming a 3 s song from 1 s for 1 s leaves 1 s.
        String out = edit(cb -> editor.trimAudio(song, 1, 1, progress, cb));
        assertEquals(1.0, TestMedia.duration(out), 0.1);
        // A volume of 1.0 hands back the source path unchanged, with no new file.
        assertEquals(song, edit(cb -> editor.audioVolume(song, 1.0f, progress, cb)));
        out = edit(cb -> editor.audioVolume(song, 0.5f, progress, cb));
        assertEquals(3.0, TestMedia.duration(out), 0.1);
        // volumedetect reports the loudest peak. The halved song is expected to peak at -24 dB.
        String vol = TestMedia.run("ffmpeg", "-i", out, "-af", "volumedetect", "-f", "null", "-");
        assertTrue(vol, vol.contains("max_volume: -24"));
    }

    @Test
    public void playbackSpeedAndProgress() {
        String out = edit(cb -> editor.playbackSpeed(clip, 2.0f, progress, cb));
        // Double speed turns the 2 s clip into about 1 s and keeps its sound.
        assertEquals(1.0, TestMedia.duration(out), 0.15);
        assertEquals("audio,video", kinds(out));
        assertTrue(messages.toString(), messages.contains("Processing - 100%"));
        // 1/0.4 is not whole, and 0.4 is below atempo's least factor 0.5
        out = edit(cb -> editor.playbackSpeed(clip, 0.4f, progress, cb));
        // At 0.4 speed, 2 / 0.4 = 5 s, for both the audio and the video stream.
        for (String stream : TestMedia.probe(out, "stream=duration").split("\n")) {
            assertEquals(5.0, Double.parseDouble(stream), 0.3);
        }
    }

    @Test
    public void reverseRunsAllThreeSteps() {
        String src = TestMedia.clip(tmp.getRoot(), "long.mp4", 7).getPath();
        // a 7 s clip splits into two chunks; the device's retriever would see their audio
        File chunks = new File(app.getCacheDir(), ".VideoPartsReverse");
        hasAudio(new File(chunks, "reverse_video0.mp4").getPath());
        hasAudio(new File(chunks, "reverse_video1.mp4").getPath());
        // Reversal must keep the 7 s length and both streams, report step 2 of 3 reaching 100%,
        // and remove its chunk folder afterwards.
        String out = edit(cb -> editor.reverse(src, progress, cb));
        assertEquals(7.0, TestMedia.duration(out), 0.3);
        // the result starts with the source's last frame
        assertTrue(ssim(out, "-sseof", "-0.1", "-i", src) > 0.97);
        assertEquals("audio,video", kinds(out));
        assertTrue(messages.toString(), messages.contains("Processing step 2 of 3 - 100%"));
        assertFalse(chunks.exists());
    }

    @Test
    public void extractThumbsUsesCache() throws Exception {
        // Frames are added at 1 s and 2 s (in microseconds), the times the shadow retriever is
        // expected to be asked for when taking 2 thumbs from 2000 ms.
        Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        ShadowMediaMetadataRetriever.addFrame(clip, 1000000, frame);
        ShadowMediaMetadataRetriever.addFrame(clip, 2000000, frame);
        final List<Bitmap> previews = new ArrayList<>();
        // Two thumbs of 80x60 from a 2000 ms clip. Each bitmap goes to the preview consumer, and
        // the files are named from extract_picture001.jpg.
        String dir = edit(cb -> editor.extractThumbs(clip, 80, 60, 2000, 2, previews::add, cb));
        assertEquals(2, previews.size());
        assertEquals("80,60", size(dir + "/extract_picture001.jpg"));
        assertEquals(dir, AppUtils.getCachedVideoThumbnailDirectory(app, clip));
        // A second call with no preview consumer returns the same cached folder.
        assertEquals(dir, edit(cb -> editor.extractThumbs(clip, 80, 60, 2000, 2, null, cb)));
        assertTrue(VideoEditor.deleteDir(new File(dir)));
        // Once the folder is deleted, the cache lookup finds nothing.
        assertNull(AppUtils.getCachedVideoThumbnailDirectory(app, clip));
    }

    @Test
    public void rotateAndCropChangeTheFrame() {
        // A 90-degree turn swaps the size to 120x160. A 0-degree turn with no reflection returns
        // the source path.
        assertEquals("120,160", size(edit(cb -> editor.rotateReflect(clip, 90, false, false, progress, cb))));
        assertEquals(clip, edit(cb -> editor.rotateReflect(clip, 0, false, false, progress, cb)));
        // The crop rectangle is 90 - 10 = 80 wide and 80 - 20 = 60 high.
        assertEquals("80,60", size(edit(cb -> editor.crop(clip, new RectF(10, 20, 90, 80), progress, cb))));
    }

    @Test
    public void cutoutAndTrim() {
        String src = TestMedia.clip(tmp.getRoot(), "four.mp4", 4).getPath();
        // Cutting out 1 to 3 s of a 4 s clip leaves 2 s. Trimming with (1, 2) also gives 2 s.
        String out = edit(cb -> editor.cutout(src, 1, 3, progress, cb));
        assertEquals(2.0, TestMedia.duration(out), 0.2);
        out = edit(cb -> editor.trim(src, 1, 2, progress, cb));
        assertEquals(2.0, TestMedia.duration(out), 0.25);
        assertEquals("audio,video", kinds(out));
        // cutting needs sound: a silent clip fails in ffmpeg, and a song already in its frame count
        String silent = new File(tmp.getRoot(), "silent.mp4").getPath();
        // This clip has video only, so the cutout below must report cancel.
        TestMedia.run("ffmpeg", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:d=2", "-pix_fmt", "yuv420p", silent);
        assertEquals("cancel", edit(cb -> editor.cutout(silent, 1, 1.5f, progress, cb)));
        assertEquals("cancel", edit(cb -> editor.cutout(song(2), 1, 1.5f, progress, cb)));
    }

    @Test
    public void overlayAndVideopename() {
        String image = new File(tmp.getRoot(), "name.png").getPath();
        TestMedia.run("ffmpeg", "-f", "lavfi", "-i", "color=red:s=40x30", "-frames:v", "1", image);
        // The 40x30 image is placed over the clip without changing its 160x120 size or its 2 s
        // length.
        String out = edit(cb -> editor.overlay(clip, image, progress, cb));
        assertEquals("160,120", size(out));
        assertEquals(2.0, TestMedia.duration(out), 0.2);
        out = edit(cb -> editor.videopename(clip, image, progress, cb));
        assertEquals("160,120", size(out));
        // The returned name must contain no "%".
        assertFalse(out, out.contains("%"));
    }

    @Test
    public void filterReadsTheLutAsset() throws Exception {
        File lut = tmp.newFile("lut.png");
        // haldclutsrc=8 makes an identity Hald colour lookup image to serve as the filter's LUT.
        TestMedia.run("ffmpeg", "-y", "-f", "lavfi", "-i", "haldclutsrc=8", "-frames:v", "1", lut.getPath());
        File zip = tmp.newFile("assets.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("assets/luts/lut.png"));
            Files.copy(lut.toPath(), z);
        }
        // The zip is added as an asset path through the hidden addAssetPath method, so the image
        // can be read as the asset luts/lut.png.
        final AssetManager assets = AssetManager.class.newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, zip.getPath());
        // The wrapper serves those assets, so this editor instance reads the LUT from the zip
        // instead of the app's own assets.
        VideoEditor withAssets = VideoEditor.getInstance(new ContextWrapper(app) {
            public AssetManager getAssets() {
                return assets;
            }
        });
        String out = edit(cb -> withAssets.filter(clip, "luts/lut.png", progress, cb));
        assertEquals("160,120", size(out));
        assertEquals("audio,video", kinds(out));
    }

    @Test
    public void mergeAndReplaceAudio() {
        String song = song(3);
        String shortSong = song(1);
        String out = edit(cb -> editor.mergeAudioMix(clip, shortSong, true, progress, cb));
        // the 1 s song loops under the whole 2 s clip
        String audio = TestMedia.probe(out, "stream=codec_type,duration").replaceAll("(?s).*audio,([0-9.]+).*", "$1");
        assertEquals(2.0, Double.parseDouble(audio), 0.2);
        // Without looping, the 3 s song sets the length of the result.
        out = edit(cb -> editor.mergeAudioMix(clip, song, false, progress, cb));
        assertEquals(3.0, TestMedia.duration(out), 0.2);
        out = edit(cb -> editor.replaceAudio(clip, song, progress, cb));
        assertEquals("audio,video", kinds(out));
        // The second stream is expected to be the replaced mp3 audio.
        assertEquals("mp3", TestMedia.probe(out, "stream=codec_name").split("\n")[1]);
    }

    @Test
    public void loopVideoRepeatsTheClip() {
        hasAudio(clip);
        // Looping with these settings makes the 2 s clip 4 s long, and the clip's sound is kept.
        String out = edit(cb -> editor.loopVideo(clip, 0.5f, 1, progress, cb));
        assertEquals(4.0, TestMedia.duration(out), 0.3);
        assertEquals("audio,video", kinds(out));
        assertEquals("audio,video", kinds(edit(cb -> editor.loopVideo(clip, 0.5f, 0, progress, cb))));
        // A factor of 1.0 with a count of 0 returns the source path unchanged.
        assertEquals(clip, edit(cb -> editor.loopVideo(clip, 1.0f, 0, progress, cb)));
    }
}
