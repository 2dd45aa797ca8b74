/*
 * Tests the main editing screen: adding, changing and removing a song track with ffmpeg, playback
 * controls and time labels, and saving and sharing the result. setUp makes a real 4 s clip and
 * opens it; songs come from a fake "media" provider whose rows follow SONG_COLUMNS, and
 * SongEditActivity is built by hand to pick one. Outputs are checked with ffprobe, and playback is
 * checked against the shadow player's data source.
 */
package media.photo.editor.tool.videomeganabadale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.time.Duration;

import media.photo.editor.tool.videomeganabadale.R;
import media.photo.editor.tool.videomeganabadale.TestMedia;
import media.photo.editor.tool.videomeganabadale.utils.AppUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoMeGanaBadaleActivityTest {
    /**
     * Rows passed to TestMedia.provide list their values in this order: path, title, display name,
     * duration in ms.
     */
    static final String[] SONG_COLUMNS = {"_data", "title", "_display_name", "duration"};
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File clip;
    VideoMeGanaBadaleActivity a;

    @Before
    public void setUp() {
        clip = TestMedia.clip(tmp.getRoot(), "clip.mp4", 4);
        a = open(4000);
    }

    /** Opens the clip, which plays as ms long; the results ffmpeg writes are not known in advance, so every source does. */
    private VideoMeGanaBadaleActivity open(int ms) {
        // The fallback provider answers for every source, including the output files, with the
        // same length; register also adds retriever metadata for the clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(ms, 0));
        TestMedia.register(clip, ms);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoMeGanaBadaleActivity.class);
        VideoMeGanaBadaleActivity v = Robolectric.buildActivity(VideoMeGanaBadaleActivity.class,
                intent.putExtra("EXTRA_VIDEO_PATH", "file://" + clip.getPath())).setup().get();
        TestMedia.idleUntil(() -> v.mediaPlayer != null && v.videoDuration == ms);
        return v;
    }

    private boolean plays(String path) {
        // Compares the shadow player's current source with the one built from the given uri; this
        // is false while no player exists.
        return a.mediaPlayer != null && DataSource.toDataSource(a, Uri.parse(path)).equals(shadowOf(a.mediaPlayer).getDataSource());
    }

    private void chooseSong(int button) {
        a.findViewById(button).performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The song picker uses request code 101 and must target SongEditActivity.
        assertEquals(101, pick.requestCode);
        assertEquals(SongEditActivity.class.getName(), pick.intent.getComponent().getClassName());
        SongEditActivity songs = Robolectric.buildActivity(SongEditActivity.class, pick.intent).setup().get();
        ((ListView) songs.findViewById(R.id.lv_songs)).performItemClick(null, 0, 0);
        assertTrue(songs.isFinishing());
        shadowOf(a).receiveResult(pick.intent, shadowOf(songs).getResultCode(), shadowOf(songs).getResultIntent());
        // a change of song starts while the earlier result still plays: wait for its run to end
        TestMedia.idleUntil(() -> a.hasOutput && !a.processingDialog.isShowing() && plays(a.resultPath));
    }

    @Test
    public void songReplacesAudioThenDeleteSaveAndShare() {
        File song = TestMedia.song(tmp.getRoot(), "song.mp3", 6);
        TestMedia.provide("media", SONG_COLUMNS, song.getPath(), "Song", "song.mp3", 6000L);
        AppUtils.TEMP_AUDIO_DIRECTORY.mkdirs();
        // Save before any song is added must only show a toast; Cancel stays enabled.
        a.findViewById(R.id.btRotateSave).performClick();
        assertEquals("First change with audio in video", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.btRotateCancel).isEnabled());

        chooseSong(R.id.addaudio);
        assertEquals("song.mp3", ((TextView) a.findViewById(R.id.audioname)).getText().toString());
        File out = new File(a.resultPath);
        assertEquals(AppUtils.TEMP_VIDED_DIRECTORY, out.getParentFile());
        assertTrue(out.getName().endsWith(".mp4"));
        // The output keeps the h264 video and takes mp3 audio from the song, one line per stream.
        assertEquals("h264,video\nmp3,audio", TestMedia.probe(out.getPath(), "stream=codec_name,codec_type"));

        // Toasts are cleared so that the next check sees a toast made by this second Save press.
        ShadowToast.reset();
        a.findViewById(R.id.deleteaudio).performClick();
        // Deleting the audio drops the output and plays the original clip again.
        TestMedia.idleUntil(() -> !a.hasOutput && plays("file://" + clip.getPath()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.addaudio).getVisibility());
        a.findViewById(R.id.btRotateSave).performClick();
        assertEquals("First change with audio in video", ShadowToast.getTextOfLatestToast());

        chooseSong(R.id.addaudio);
        // Change replaces the song that Add just set; the result of this second run is the one
        // saved.
        chooseSong(R.id.changeaudio);
        String result = a.resultPath;
        a.findViewById(R.id.btRotateSave).performClick();
        // Save copies the result into APP_DIRECTORY under the same name, then opens ShareActivity
        // with the result path and finishes.
        assertEquals(new File(result).length(), new File(AppUtils.APP_DIRECTORY, new File(result).getName()).length());
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(result, share.getStringExtra("outputvideo"));
        assertTrue(a.isFinishing());

        ShareActivity s = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        ShadowVideoView video = shadowOf((VideoView) s.findViewById(R.id.shareVideoView));
        assertEquals(result, video.getVideoPath());
        // The share screen must already be playing the result.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        s.findViewById(R.id.btShare).performClick();
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(new File(result)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void playPauseAndSeekDriveThePlayerAndTimeLabels() {
        TextView time = a.findViewById(R.id.textTimeRotate);
        TextView left = a.findViewById(R.id.textTimeRemainingRotate);
        SeekBar bar = a.findViewById(R.id.handlerTopRotate);
        // Before playback the remaining label shows the full 4 s.
        assertEquals("00:04", left.getText().toString());
        a.findViewById(R.id.btPlayRotate).performClick();
        assertTrue(a.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btPauseRotate).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("00:01", time.getText().toString());
        // After 1100 ms the bar should be near 1100 / 4000 × 1000 = 275 of its 1000 steps.
        assertEquals(275, bar.getProgress(), 10);
        a.findViewById(R.id.btPauseRotate).performClick();
        assertFalse(a.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btPlayRotate).getVisibility());

        // Pending work from the pause is run first, so the drag is handled on its own.
        shadowOf(Looper.getMainLooper()).idle();
        TestMedia.drag(bar, 0.75);
        shadowOf(Looper.getMainLooper()).idle();
        // 0.75 of 4000 ms is 3000 ms, leaving "00:01" on the remaining label.
        assertEquals(3000, a.mediaPlayer.getCurrentPosition(), 20);
        assertEquals("00:03", time.getText().toString());
        assertEquals("00:01", left.getText().toString());
        a.findViewById(R.id.btRotateCancel).performClick();
        assertTrue(a.isFinishing());

        // an hour-long clip: its duration times the bar's 1000 steps passes int's range
        VideoMeGanaBadaleActivity hour = open(3600000);
        TestMedia.drag((SeekBar) hour.findViewById(R.id.handlerTopRotate), 0.75);
        shadowOf(Looper.getMainLooper()).idle();
        // 0.75 × 3600000 = 2700000 ms; 3600000 × 750 would be 2.7e9, beyond the int maximum of
        // about 2.147e9, so the seek has to avoid overflowing. The check allows 20 s either way.
        assertEquals(2700000, hour.mediaPlayer.getCurrentPosition(), 20000);
        // Cancel while the clip reloads, before there is a player
        hour.loadVideo(true, "file://" + clip.getPath());
        hour.findViewById(R.id.btRotateCancel).performClick();
        assertTrue(hour.isFinishing());
    }

    @Test
    public void unreadableSongFailsAndKeepsTheClip() {
        // The song path does not exist, so the ffmpeg run must fail.
        TestMedia.provide("media", SONG_COLUMNS, tmp.getRoot() + "/gone.mp3", "Gone", "gone.mp3", 6000L);
        a.findViewById(R.id.addaudio).performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        Robolectric.buildActivity(SongEditActivity.class, pick.intent).setup().get()
                .songList.performItemClick(null, 0, 0);
        // The picker result is passed back as OK with no intent at all.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, null);
        // On failure the toast appears, the dialog closes, no output is kept and the original clip
        // keeps playing.
        TestMedia.idleUntil(() -> "Failed to save Video".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.processingDialog.isShowing());
        assertFalse(a.hasOutput);
        assertTrue(plays("file://" + clip.getPath()));
    }

    @Test
    public void songListWithoutAudioSaysSo() {
        // A provider with no rows leaves nothing to pick, so the picker shows its empty text and
        // its result stays canceled.
        TestMedia.provide("media", SONG_COLUMNS);
        SongEditActivity songs = Robolectric.buildActivity(SongEditActivity.class).setup().get();
        assertTrue(songs.findViewById(R.id.noaudio).isShown());
        assertEquals(View.GONE, songs.findViewById(R.id.lv_songs).getVisibility());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(songs).getResultCode());
    }
}
