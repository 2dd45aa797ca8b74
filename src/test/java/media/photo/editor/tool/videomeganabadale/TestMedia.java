/*
 * Helpers for Robolectric tests that make real media with the host's ffmpeg, read it back with
 * ffprobe, and tell Robolectric's shadow player and metadata retriever how long each file is,
 * because those shadows only know durations they are given. The generators call run and then
 * register, and probe, duration and streams also go through run, so any non-zero exit fails the
 * test with the tool's own output. idleUntil drives the paused main looper while real background
 * work goes on, and provide, answer and drag fake a content provider, a permission reply and a
 * seek-bar touch.
 */
package media.photo.editor.tool.videomeganabadale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Makes small media files with this machine's ffmpeg and lets Robolectric's player know them. */
public final class TestMedia {

    private TestMedia() {
    }

    /** A clip of the test pattern with a sine tone (h264 + aac, a keyframe every half second). */
    public static File clip(File dir, String name, int seconds) {
        File out = new File(dir, name);
        // Frames are 160x120 at 10 fps, so "-g 5" makes every fifth frame a keyframe; "-shortest"
        // stops at the shorter of the two generated streams.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:d=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "libx264", "-g", "5", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", out.getPath());
        // The duration handed to the shadows is the requested length, not a measured one: seconds
        // = 4 registers 4000 ms.
        return register(out, seconds * 1000);
    }

    /** An mp3 song of a sine tone. */
    public static File song(File dir, String name, int seconds) {
        File out = new File(dir, name);
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=880:duration=" + seconds,
                "-c:a", "libmp3lame", out.getPath());
        // As with clip, the registered length is seconds * 1000 rather than what the encoder
        // actually wrote.
        return register(out, seconds * 1000);
    }

    /** Registers the file, by path and by file:// uri, with Robolectric's player and metadata retriever. */
    public static File register(File file, int durationMs) {
        for (String source : Arrays.asList(file.getPath(), "file://" + file.getPath())) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source),
                    new ShadowMediaPlayer.MediaInfo(durationMs, 0));
            // Retriever metadata values are strings, so the duration is stored as text, for
            // example "4000".
            ShadowMediaMetadataRetriever.addMetadata(source,
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        }
        return file;
    }

    /** Seconds of the container, read back with ffprobe. */
    public static double duration(String path) {
        // ffprobe prints the container length in seconds as a decimal, e.g. "4.000000"; output
        // that is not a single number makes parseDouble throw and fails the test.
        return Double.parseDouble(probe(path, "format=duration"));
    }

    /** The kinds of stream ("video", "audio") of a file, one line each. */
    public static String streams(String path) {
        return probe(path, "stream=codec_type");
    }

    public static String probe(String path, String entries) {
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0",
                path.replace("file://", "")).trim();
    }

    public static String run(String... command) {
        try {
            // Stderr is merged into stdout so one read loop drains everything; a separate, unread
            // stderr pipe could fill up and stall the tool.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            InputStream in = process.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop; with a non-empty
            // buffer it never returns 0.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // A non-zero exit fails the test, using the whole captured output as the message.
            assertEquals(out.toString(), 0, process.waitFor());
            return out.toString();
        } catch (Exception e) {
            // Checked failures, including interruption while waiting, become AssertionError so
            // callers need not declare exceptions.
            throw new AssertionError(e);
        }
    }

    /** Runs the paused main looper, also its delayed tasks, until the condition holds (60 s at most). */
    public static void idleUntil(Callable<Boolean> condition) {
        // The deadline is wall-clock time, because looper time only moves when idleFor advances
        // it.
        long end = System.currentTimeMillis() + 60000;
        try {
            // The condition is checked first, so one that already holds returns without touching
            // the looper.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    // fail throws AssertionError, which is an Error and not an Exception, so it
                    // passes straight through the catch below.
                    fail("timed out");
                }
                // Each round moves the paused looper's clock 50 ms ahead and runs any tasks that
                // fall due, including delayed ones.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // The real sleep gives background threads, such as a running ffmpeg job, time to
                // post their results.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a provider for the authority that answers every query with these columns and the row, if any. */
    public static void provide(String authority, final String[] columns, final Object... row) {
        // TrimFlowTest registers twice for one authority and expects the second provider's rows,
        // so later registrations must take effect.
        ShadowContentResolver.registerProviderInternal(authority, new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // Uri, projection, selection and order are ignored: every query gets the same
                // columns, plus the single row when one was given, or no rows when it was not.
                MatrixCursor cursor = new MatrixCursor(columns);
                if (row.length > 0) {
                    cursor.addRow(row);
                }
                return cursor;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** Touches the laid-out seek bar at the fraction of its track and lifts the finger, as a user would. */
    /** Answers the permission request that the activity started last. */
    public static void answer(Activity a, String[] asked, int result) {
        // The permission request is taken as the next started activity Robolectric recorded; the
        // reply always uses RESULT_OK and carries one result code in a one-element array.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    public static void drag(SeekBar bar, double fraction) {
        // x is the fraction along the track between the paddings: with width 200 and 10 px padding
        // on each side the track is 180, so 0.25 gives 10 + 45 = 55. The bar must already be laid
        // out, or its width is 0 and x falls on the left padding.
        float x = (float) (bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()));
        long now = SystemClock.uptimeMillis();
        // DOWN and UP land at the same point and time, at half the bar's height, like a quick tap
        // at that spot.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
        }
    }
}
