/*
 * Static helpers for video. They read a duration from a media Uri, format milliseconds as
 * zero-padded clock strings, parse such strings back to milliseconds, and start playback in a
 * VideoView with a MediaController attached.
 */
package media.photo.editor.tool.videomeganabadale.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoControl {

    /**
     * Returns 0 on any failure, including missing duration metadata, because parseLong(null)
     * throws. The retriever is released in the finally block whether or not reading succeeded.
     */
    public static long getDuration(Context context, Uri uri) {
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);

            String out = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            duration = Long.parseLong(out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

    /**
     * Produces HH:MM:SS.cc, where the last field is hundredths of a second. For example, 3723456
     * gives d=3723 and millis=456, so h=1, m=2, s=3, ms=45, and the result is "01:02:03.45". Hours
     * of 100 or more are shown unpadded.
     */
    public static String getDuration(long duration) {
        long h, m, s, ms, millisecondsLeft, secondsLeft;
        long d = duration / 1000;
        millisecondsLeft = duration % 1000;
        h = d / 3600;
        secondsLeft = d - h * 3600;
        m = secondsLeft / 60;
        secondsLeft = secondsLeft - m * 60;
        s = secondsLeft;
        ms = millisecondsLeft / 10;
        String durationPattern = (h < 10 ? "0" + Long.toString(h) : Long.toString(h)) + ":" + (m < 10 ? "0" + Long.toString(m) :
                Long.toString(m)) + ":" + (s < 10 ? "0" + Long.toString(s) : Long.toString(s)) + "."
                + (ms < 10 ? "0" + Long.toString(ms) : Long.toString(ms));
        return durationPattern;
    }

    /**
     * Same split as above, but the milliseconds are dropped, so 3723456 gives "01:02:03".
     */
    public static String getDurationInSecond(long duration) {
        long h, m, s, secondsLeft;
        long d = duration / 1000;
        h = d / 3600;
        secondsLeft = d - h * 3600;
        m = secondsLeft / 60;
        secondsLeft = secondsLeft - m * 60;
        s = secondsLeft;
        String durationPattern = (h < 10 ? "0" + Long.toString(h) : Long.toString(h)) + ":" + (m < 10 ? "0" + Long.toString(m) :
                Long.toString(m)) + ":" + (s < 10 ? "0" + Long.toString(s) : Long.toString(s));
        return durationPattern;
    }

    @SuppressLint("WrongConstant")
    public static void injectVideo(Context context, VideoView video, final String pathToVideo) {
        video.setVisibility(View.VISIBLE);
        MediaController mediacontroller = new MediaController(context);
        video.setVideoPath(pathToVideo);
        // The controller is linked to the VideoView in both directions before start(), so its play
        // and seek controls act on this video.
        mediacontroller.setMediaPlayer(video);
        video.setMediaController(mediacontroller);
        video.requestFocus();
        video.start();
    }

    /**
     * Needs at least three colon-separated parts. Each part is parsed as a double, so
     * "00:01:02.50" gives 62500. Any fraction below a millisecond is truncated by the cast to
     * long.
     */
    public static long progressDurationInMs(String time) {
        String[] timeSplit = time.split(":");
        long finalTime = (long) (Double.parseDouble(timeSplit[0].trim()) * 60 * 60 * 1000
                + Double.parseDouble(timeSplit[1].trim()) * 60 * 1000
                + Double.parseDouble(timeSplit[2].trim()) * 1000);

        return finalTime;
    }

}
