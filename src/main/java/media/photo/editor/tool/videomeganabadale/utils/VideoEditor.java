/*
 * Builds ffmpeg argument arrays for video and audio edits, writes each result to a new file under
 * the app cache directory, and returns the output path through completion callbacks. Most public
 * edit methods fill a VideoCommandInfo, ask getFrameCount for the source's frame total, and only
 * then pass the command to execFFmpegBinary. That method appends the command to a FIFO queue and
 * to a map keyed by the array. executeNextFFmpegCommand runs one queued command at a time once the
 * binary has loaded, starts the next from onFinish, and routes onSuccess by the edit command.
 * Reversal is chained through three such commands: split, reverse each chunk, concatenate.
 * getInstance must be called first, since it sets the context and starts loading the binary.
 * Static helpers keep a thumbnail-directory map in shared preferences and delete directory trees.
 */
package media.photo.editor.tool.videomeganabadale.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import media.photo.editor.tool.videomeganabadale.utils.VideoEditorProtocol.EditCompleteCallback;
import media.photo.editor.tool.videomeganabadale.utils.VideoEditorProtocol.EditProgressCallback;
import media.photo.editor.tool.videomeganabadale.utils.VideoEditorProtocol.ImageProgressCallback;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class VideoEditor {
    /**
     * The single instance is created eagerly. Each getInstance call replaces its context, so cache
     * paths, assets and the error dialog all use the context from the latest call.
     */
    private static VideoEditor editorInstance = new VideoEditor();
    /**
     * Replaced on every getInstance call. It supplies the cache directory, the asset manager, the
     * preferences and the dialog owner.
     */
    private Context context;
    /**
     * Info of the command most recently taken off the queue. The progress, start and finish
     * handlers read it instead of looking the command up in the map.
     */
    private VideoCommandInfo currentCommandInfo;
    private FFmpeg ffmpeg;
    /**
     * Keyed by the array object itself. Java arrays keep Object's identity equals and hashCode, so
     * only the same instance finds an entry. Two commands with equal contents stay separate, and
     * the handlers can look themselves up only because they capture the very array that was
     * queued.
     */
    private Map<String[], VideoCommandInfo> ffmpegCommandDictionary = new HashMap<>();
    /**
     * Pending commands in arrival order. The head is removed when it starts running.
     */
    private List<String[]> ffmpegQueue = new ArrayList<>();
    /**
     * Set to true only in loadBinary's onSuccess. Until then execFFmpegBinary only queues commands
     * and nothing runs.
     */
    private boolean ffmpegReady = false;
    /**
     * Value passed to -threads by most edits. playbackSpeed and concatVideos pass the literal "5"
     * instead.
     */
    private String numThreads = "auto";

    /**
     * Holds everything a queued command needs once it finishes: which callbacks to call, where the
     * output went, and how to report progress. It is an inner class, so each instance belongs to
     * this editor.
     */
    public class VideoCommandInfo {
        EditCompleteCallback completeCallback;
        public String destFilePath;
        public EDITCOMMAND editCommand;
        /**
         * Expected frame total of the output, used as the denominator of the progress percentage.
         * It is -1 when the count failed and stays 0 when no count was taken; either case shows
         * only the generic progress message.
         */
        public int frames;
        /**
         * Used only by the chunk-reversal step. Every chunk shares one info object, and this holds
         * the command of the chunk whose success starts the concat.
         */
        public String[] lastCommand;
        EditProgressCallback progressCallback;
        /**
         * Defaults to true. When false, the start, progress and finish messages are not sent even
         * if a progress callback is set.
         */
        public boolean showProgress = true;
        public String sourceFilePath;
    }

    /**
     * Chooses the branch taken in onSuccess. REVERSE, REVERSECHUNKS and REVERSECONCAT are the
     * three chained stages of a reversal, and each is labelled "step n of 3" in progress messages.
     */
    public enum EDITCOMMAND {
        UNKNOWN,
        EXTRACTIMAGE,
        EXTRACTTHUMBS,
        EXTRACTAUDIO,
        TRANSCODEVIDEO,
        REPLACEAUDIO,
        LOOPAUDIO,
        LOOP,
        MERGEAUDIOMIX,
        AUDIOVOLUME,
        PLAYBACKSPEED,
        REVERSE,
        REVERSECHUNKS,
        REVERSECONCAT,
        ROTATEREFLECT,
        CROP,
        OVERLAY,
        FILTER,
        CUTOUT,
        TRIMAUDIO,
        TRIM,
        VideoPeName
    }

    /**
     * Private so the only instance is the eager one returned by getInstance.
     */
    private VideoEditor() {
    }

    /**
     * Every call sets the context and, while the binary is not yet loaded, tries loading it again.
     * A failed load is therefore retried on the next call.
     */
    public static VideoEditor getInstance(Context context) {
        editorInstance.setContext(context);
        return editorInstance;
    }

    private void setContext(Context context) {
        this.context = context;
        loadFFMpegBinary();
    }

    /**
     * Creates the FFmpeg handle once and then calls loadBinary until a load succeeds. Success sets
     * ffmpegReady and drains the queue. A load failure or an unsupported device shows a blocking
     * alert instead.
     */
    private void loadFFMpegBinary() {
        try {
            if (this.ffmpeg == null) {
                Log.d("VideoEditor", "ffmpeg : era nulo");
                this.ffmpeg = FFmpeg.getInstance(this.context);
            }
            // Skipped once ready, so repeated getInstance calls do not reload the binary.
            if (!this.ffmpegReady) {
                this.ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                    public void onFailure() {
                        VideoEditor.this.showUnsupportedExceptionDialog();
                    }

                    public void onSuccess() {
                        Log.d("VideoEditor", "ffmpeg : correct Loaded");
                        VideoEditor.this.ffmpegReady = true;
                        // Starts commands that were queued before the binary was ready; without
                        // this call they would wait until the next queued edit.
                        VideoEditor.this.executeNextFFmpegCommand();
                    }
                });
            }
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
        catch (Exception e){
            Log.d("VideoEditor", "EXception no controlada : " + e);
        }
    }

    /**
     * Grabs one JPEG frame at the given millisecond time. It takes no frame count and shows no
     * progress, and its callback receives the path of the image file.
     */
    public void extractFrame(String filename, long time, EditCompleteCallback callback) {
        File cacheDir = this.context.getCacheDir();
        File outdir = new File(cacheDir, "VideoEditor");
        // Uses the first free name among VideoEditor, VideoEditor1, VideoEditor2 and so on. If the
        // first two exist, the frame goes into VideoEditor2, so each call gets its own directory.
        for (int i = 1; outdir.exists(); i++) {
            outdir = new File(cacheDir, "VideoEditor" + i);
        }
        outdir.mkdir();
        File outpath = new File(outdir, "extract_picture.jpg");
        VideoCommandInfo commandInfo = new VideoCommandInfo();
        commandInfo.completeCallback = callback;
        commandInfo.showProgress = false;
        commandInfo.editCommand = EDITCOMMAND.EXTRACTIMAGE;
        // The milliseconds are split into hours, minutes, seconds and milliseconds for
        // "%02d:%02d:%02d.%03d". Example: 3723500 ms gives 1, 2, 3 and 500, formatted as
        // "01:02:03.500".
        Object[] timeFields = { TimeUnit.MILLISECONDS.toHours(time),
                TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
                TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)),
                time - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(time))};
        Log.i("hh", "extractFrame: "+ String.format("%02d:%02d:%02d.%03d",timeFields));

        Log.e("VideoEditor", "extractFrame: src: " + filename + " at " + String.format("%02d:%02d:%02d.%03d",timeFields));
        Log.e("VideoEditor", "extractFrame: dest: " + outpath.getAbsolutePath());
        commandInfo.destFilePath = outpath.getAbsolutePath();
        // -ss placed before -i seeks the input before decoding, -vframes 1 stops after a single
        // frame, and -y overwrites without asking.
        String[] command = new String[]{"-y", "-ss", String.format("%02d:%02d:%02d.%03d",timeFields), "-i", filename, "-vframes", "1", outpath.getAbsolutePath()};
        execFFmpegBinary(commandInfo, command);
    }

    /**
     * Cuts a piece of audio into a new MP3 in the cache. The command is queued directly without a
     * frame count, so frames stays 0 and progress shows only the generic message.
     */
    public void trimAudio(String filename, float start, float end, EditProgressCallback progressCallback, EditCompleteCallback callback) {
        File cacheDir = this.context.getCacheDir();
        int i = 0;
        // Uses trimmedAudio.mp3 first, then trimmedAudio1.mp3, trimmedAudio2.mp3 and so on, so an
        // existing file is never reused.
        File outfile = new File(cacheDir, "trimmedAudio" + ".mp3");
        while (outfile.exists()) {
            i++;
            outfile = new File(cacheDir, "trimmedAudio" + i + ".mp3");
        }
        VideoCommandInfo commandInfo = new VideoCommandInfo();
        commandInfo.completeCallback = callback;
        commandInfo.progressCallback = progressCallback;
        commandInfo.showProgress = true;
        commandInfo.editCommand = EDITCOMMAND.TRIMAUDIO;
        Log.d("VideoEditor", "startTrimAudio: src: " + filename);
        Log.d("VideoEditor", "startTrimAudio: dest: " + outfile.getAbsolutePath());


        commandInfo.destFilePath = outfile.getAbsolutePath();
        // -ss before -i seeks to start, and ffmpeg reads the -t value as a length. Start 5 and end
        // 10 therefore give ten seconds beginning at 5 s.
        execFFmpegBinary(commandInfo, new String[]{"-y", "-ss", "" + start, "-i", filename, "-t", "" + end, commandInfo.destFilePath});
    }

    /**
     * Rescales audio loudness with the volume filter; 0.5 gives "volume=0.5". A factor of exactly
     * 1.0 runs no ffmpeg and hands the input path straight back. No frame count is taken.
     */
    public void audioVolume(String filename, float volume, EditProgressCallback progressCallback, EditCompleteCallback callback) {
        if (volume == 1.0f) {
            if (callback != null) {
                callback.onComplete(filename);
                return;
            }
            // With no callback, the unchanged case simply ends.
            return;
        }
        File cacheDir = this.context.getCacheDir();
        int i = 0;
        File outfile = new File(cacheDir, "adjustedAudio" + ".mp3");
        while (outfile.exists()) {
            i++;
            outfile = new File(cacheDir, "adjustedAudio" + i + ".mp3");
        }
        VideoCommandInfo commandInfo = new VideoCommandInfo();
        commandInfo.completeCallback = callback;
        commandInfo.progressCallback = progressCallback;
        commandInfo.showProgress = true;
        commandInfo.editCommand = EDITCOMMAND.AUDIOVOLUME;
        Log.d("VideoEditor", "startAudioVolume: src: " + filename);
        Log.d("VideoEditor", "startAudioVolume: dest: " + outfile.getAbsolutePath());

        commandInfo.destFilePath = outfile.getAbsolutePath();
        execFFmpegBinary(commandInfo, new String[]{"-y", "-i", filename, "-filter:a", "volume=" + volume, commandInfo.destFilePath});
    }

    /**
     * Re-times video and audio together at the given speed and re-encodes to H.264 at 30 fps.
     * Video timestamps use the inverse factor, and audio uses a chain of atempo filters.
     */
    public void playbackSpeed(String filename, float speed, EditProgressCallback progressCallback, EditCompleteCallback callback) {
        File cacheDir = this.context.getCacheDir();
        final VideoCommandInfo commandInfo = new VideoCommandInfo();
        commandInfo.completeCallback = callback;
        commandInfo.progressCallback = progressCallback;
        commandInfo.showProgress = true;
        commandInfo.editCommand = EDITCOMMAND.PLAYBACKSPEED;
        File outfile = new File(cacheDir, "speed" + ".mp4");
        int i = 0;
        while (outfile.exists()) {
            i++;
            outfile = new File(cacheDir, "speed" + i + ".mp4");
        }
        Log.d("VideoEditor", "startSpeed: src: " + filename);
        Log.d("VideoEditor", "startSpeed: dest: " + outfile.getAbsolutePath());
        commandInfo.destFilePath = outfile.getAbsolutePath();

        // This is computed before the loop below changes speed. setpts scales timestamps by
        // 1/speed: speed 2.0 gives "0.5*PTS" and speed 0.4 gives "2.5*PTS".
        float videoSpeed = 1.0f / speed;
        // Formatting with %s gives Float.toString, so 0.5f becomes "0.5".
        String videoSpeedString = String.format("%s", videoSpeed);

        // atempo only accepts factors down to 0.5, so slower speeds are split into a chain
        String atempoString = "";
        // Example: speed 0.4 gives the chain "0.5,atempo=0.8", one 0.5 for each halving and then
        // the rest, which multiplies back to 0.4.
        while (speed < 0.5f) {
            speed *= 2.0f;
            atempoString += "0.5,atempo=";
        }
        // Appends the remaining factor. For speed 2.0 the loop does not run and the chain is just
        // "2.0".
        atempoString += String.format("%s", speed);

        // The filter graph labels the re-timed streams [v] and [a], and the two -map options make
        // those labels the only output streams.
        final String[] command = new String[]{"-y", "-i", filename,
                "-threads", "5",
                "-r", "30",
                "-c:v", "libx264",
                "-crf", "28",
                "-preset", "ultrafast",
                "-strict", "experimental",
                "-pix_fmt", "yuv420p",
                "-filter_complex", "[0:v]setpts=" + videoSpeedString + "*PTS[v];[0:a]atempo=" + atempoString + "[a]",
                "-map", "[v]",
                "-map", "[a]",
                commandInfo.destFilePath};
        // The frame total comes from the source. When slowing down, the output has more frames
        // than that, and the percentage is capped at 100 in onProgress.
        getFrameCount(filename, new EditCompleteCallback() {
            public void onComplete(Object result) {
                commandInfo.frames = (Integer) result;
                VideoEditor.this.execFFmpegBinary(commandInfo, command);
            }

            public void onCancel() {
            }
        });
    }

    /**
     * First reversal stage. It re-encodes the input into 6-second segment files, and the REVERSE
     * branch of onSuccess then starts reverseVideoCommand with the same callbacks. The final
     * result arrives from the REVERSECONCAT step.
     */
    public void reverse(String filename, EditProgressCallback progressCallback, EditCompleteCallback callback) {
        File cacheDir = this.context.getCacheDir();
        final VideoCommandInfo commandInfo = new VideoCommandInfo();
        commandInfo.completeCallback = callback;
        commandInfo.progressCallback = progressCallback;
        commandInfo.showProgress = true;
        commandInfo.editCommand = EDITCOMMAND.REVERSE;
        // The split folder is deleted and recreated, so it holds only this run's segments when
        // reverseVideoCommand lists it.
        File videoPartsFolder = new File(cacheDir, ".VideoSplit");
        if (videoPartsFolder.exists()) {
            deleteDir(videoPartsFolder);
        }
        videoPartsFolder.mkdir();
        // %03d is filled in by ffmpeg's segment muxer, giving split_video000.mp4,
        // split_video001.mp4 and so on. The zero padding keeps name order equal to time order for
        // up to 1000 segments.
        File videoPartsPath = new File(videoPartsFolder, "split_video" + "%03d" + ".mp4");
        // splits the video into 6 second segments that are reversed one by one
        final String[] command = new String[]{
                "-i", filename,
                "-threads", numThreads,
                "-r", "30",
                "-c:v", "libx264",
                "-crf", "28",
                "-preset", "ultrafast",
                "-strict", "experimental",
                "-pix_fmt", "yuv420p",
                "-c:a", "copy",
                "-map", "0",
                "-segment_time", "6",
                "-g", "9",
                "-sc_threshold", "0",
                "-force_key_frames", "expr:gte(t,n_forced*6)",
                "-f", "segment",
                videoPartsPath.getAbsolutePath()
        };
        // Frames are counted on the whole input, so the step 1 percentage covers the full split.
        getFrameCount(filename, new EditCompleteCallback() {
            public void onComplete(Object result) {
                commandInfo.frames = (Integer) result;
                VideoEditor.this.execFFmpegBinary(commandInfo, command);
            }

            public void onCancel() {
            }
        });

    }

    /**
     * Produces frameCount scaled JPEG thumbnails spread across the video. It reuses a cached
     * directory for the same source when one exists. Extraction runs in-process on the calling
     * thread with MediaMetadataRetriever, and nothing goes through the ffmpeg queue. Each bitmap
     * also goes to previewCallback as soon as it is made.
     */
    public void extractThumbs(String filename, int desiredWidth, int desiredHeight, long durationMillis, long frameCount, ImageProgressCallback previewCallback, final EditCompleteCallback completeCallback) {
        String path = AppUtils.getCachedVideoThumbnailDirectory(this.context, filename);
        if (path == null) {
            File cacheDir = this.context.getCacheDir();
            int i = 0;
            File outdir = new File(cacheDir, "VideoEditor");
            // Same free-name scheme as extractFrame: VideoEditor, VideoEditor1 and so on.
            while (outdir.exists()) {
                i++;
                outdir = new File(cacheDir, "VideoEditor" + i);
            }
            outdir.mkdir();
            File outpath = new File(outdir, "extract_picture" + "%03d" + ".jpg");
            final VideoCommandInfo commandInfo = new VideoCommandInfo();
            commandInfo.completeCallback = completeCallback;
            commandInfo.sourceFilePath = filename;
            commandInfo.showProgress = false;
            commandInfo.editCommand = EDITCOMMAND.EXTRACTTHUMBS;
            Log.d("VideoEditor", "extractThumbs: src: " + filename);
            Log.d("VideoEditor", "extractThumbs: dest: " + outpath.getAbsolutePath());
            // The result path is the directory, not a single file.
            commandInfo.destFilePath = outdir.getAbsolutePath();
            // Integer division runs before the cast, so 12345 ms becomes 12.0 seconds.
            float durationSeconds = (float) (durationMillis / 1000);
            // Gap between sample times. For 12 s and a frameCount of 6 it is 2.0, so frames are
            // taken at 1, 3, 5, 7, 9 and 11 s.
            float videoFrameGap = durationSeconds / ((float) frameCount);
            // Sampling starts one second in rather than at zero.
            float frameTime = 1.0f;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(filename);
                for (int frameIndex = 0; frameIndex < frameCount; frameIndex++) {
                    // getFrameAtTime takes microseconds, hence the factor of one million. The
                    // full-size frame is recycled once it has been scaled.
                    Bitmap bitmap = ThumbnailUtils.extractThumbnail(retriever.getFrameAtTime((long) (1000000.0f * frameTime)), desiredWidth, desiredHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    if (previewCallback != null) {
                        previewCallback.onProgress(bitmap);
                    }
                    frameTime += videoFrameGap;
                    // Files are named by index, extract_picture000.jpg upward, matching the order
                    // of the preview callbacks.
                    AppUtils.saveBitmapToFile(bitmap, new File(commandInfo.destFilePath, String.format("extract_picture" + "%03d" + ".jpg", frameIndex)));
                }
            } catch (Exception ex) {
                Log.i("MyDebugCode", "MediaMetadataRetriever got exception:" + ex);
                // A failed extraction is reported to onCancel and is not cached.
                if (completeCallback != null) {
                    completeCallback.onCancel();
                }
                return;
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    Log.e("VideoEditor", "release: " + e);
                }
            }
            // Success reports the directory and then records source → directory through AppUtils,
            // so the next call for the same file takes the cached branch.
            if (commandInfo.completeCallback != null) {
                commandInfo.completeCallback.onComplete(commandInfo.destFilePath);
            }
            AppUtils.addCachedVideoThumbnail(this.context, commandInfo.sourceFilePath, commandInfo.destFilePath);
        } else if (completeCallback != null) {
            completeCallback.onComplete(path);
        }
    }

    /**
     * Second reversal stage. It queues one reverse command per segment, writing
     * reverse_video0.mp4, reverse_video1.mp4 and so on into a fresh .VideoPartsReverse folder. All
     * chunk commands share one info object, so frames holds whichever chunk count arrived last.
     */
    private void reverseVideoCommand(EditProgressCallback progressCallback, EditCompleteCallback completeCallback) {
        File cacheDir = this.context.getCacheDir();
        File videoPartsFolder = new File(cacheDir, ".VideoSplit");
        // This lists the segments written by the REVERSE step, in name order, as the concat
        // puts the chunk reversed last first.
        File[] videoParts = videoPartsFolder.listFiles();
        // File sorts by path, so the zero-padded segment names come out in time order.
        Arrays.sort(videoParts);
        // The output folder is cleared first, so the concat step sees only this run's chunks.
        File videoPartsReversePath = new File(cacheDir, ".VideoPartsReverse");
        if (videoPartsReversePath.exists()) {
            deleteDir(videoPartsReversePath);
        }
        videoPartsReversePath.mkdir();
        final VideoCommandInfo commandInfo = new VideoCommandInfo();
        commandInfo.showProgress = true;
        commandInfo.progressCallback = progressCallback;
        commandInfo.completeCallback = completeCallback;
        commandInfo.editCommand = EDITCOMMAND.REVERSECHUNKS;
        for (int i = 0; i < videoParts.length; i++) {
            String videoPath = videoParts[i].getAbsolutePath();
            // The reverse and areverse filters invert video and audio frame order inside each
            // chunk.
            final String[] command = new String[]{
                    "-i", videoPath,
                    "-threads", numThreads,
                    "-r", "30",
                    "-c:v", "libx264",
                    "-crf", "28",
                    "-preset", "ultrafast",
                    "-strict", "experimental",
                    "-pix_fmt", "yuv420p",
                    "-filter:v", "reverse",
                    "-af", "areverse",
                    new File(videoPartsReversePath, "reverse_video" + i + ".mp4").getAbsolutePath()
            };
            // the concat step starts once the last chunk has been reversed
            if (i == videoParts.length - 1) {
                commandInfo.lastCommand = command;
            }
            // Each chunk is counted separately. Its command is queued only when its own count
            // returns, and the count is retried every 100 ms while ffmpeg is busy.
            getFrameCount(videoPath, new EditCompleteCallback() {
                public void onComplete(Object result) {
                    commandInfo.frames = (Integer) result;
                    VideoEditor.this.execFFmpegBinary(commandInfo, command);
                }

                public void onCancel() {
                }
            });
        }
    }

    /**
     * Third reversal stage. It takes every reversed chunk and sorts them newest-modified first.
     * When the chunks run in segment order, the last segment of the original is written last and
     * so comes first, which reverses the whole video. Sorting is skipped for zero or one file.
     */
    private void concatVideoCommand(EditProgressCallback progressCallback, EditCompleteCallback completeCallback) {
        File[] filesToMerge = new File(this.context.getCacheDir(), ".VideoPartsReverse").listFiles();
        if (!(filesToMerge == null || filesToMerge.length <= 1)) {
            Arrays.sort(filesToMerge, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        }
        concatVideos(EDITCOMMAND.REVERSECONCAT, filesToMerge, progressCallback, completeCallback);
    }

    /**
     * Joins the given files with the concat filter, re-encoding video (and audio when present)
     * into a new concatvideo file. Arguments are built as comma-separated strings and split on
     * commas afterwards.
     */
    private void concatVideos(EDITCOMMAND editCommand, File[] mergeFiles, EditProgressCallback progressCallback, EditCompleteCallback completeCallback) {
        File cacheDir = this.context.getCacheDir();
        int i = 0;
        StringBuilder command = new StringBuilder();
        // Fixed encode options come first, with the filter graph appended as the single argument
        // after -filter_complex, because the graph contains no commas.
        StringBuilder commandArray = new StringBuilder("-threads,5,-r,30,-c:v,libx264,-crf,28,-preset,ultrafast,-strict,experimental,-filter_complex,");
        int fileIndex = 0;
        boolean audioPresent = true;
        while (fileIndex < mergeFiles.length) {
            String videoPath = mergeFiles[fileIndex].getAbsolutePath();
            // Each file's own check picks its pad labels. The value left from the last file picks
            // the concat options and the -map list below.
            audioPresent = isVideoHasAudioTrack(videoPath);
            command.append("-i," + videoPath + ",");
            if (audioPresent) {
                commandArray.append("[").append(fileIndex).append(":v] [").append(fileIndex).append(":a] ");
            } else {
                commandArray.append("[").append(fileIndex).append(":v]");
            }
            fileIndex++;
        }
        // Example for two files with audio: "[0:v] [0:a] [1:v] [1:a] concat=n=2:v=1:a=1 [v]
        // [a]", with [v] and [a] mapped to the output.
        if (!audioPresent) {
            commandArray.append("concat=n=").append(mergeFiles.length).append(":v=1 [v]");
        } else {
            commandArray.append("concat=n=").append(mergeFiles.length).append(":v=1:a=1 [v] [a]");
        }
        // Free-name scheme: concatvideo.mp4, then concatvideo1.mp4 and so on.
        File outpath = new File(cacheDir, "concatvideo" + ".mp4");
        while (outpath.exists()) {
            i++;
            outpath = new File(cacheDir, "concatvideo" + i + ".mp4");
        }
        VideoCommandInfo commandInfo = new VideoCommandInfo();
        commandInfo.showProgress = true;
        commandInfo.progressCallback = progressCallback;
        commandInfo.completeCallback = completeCallback;
        commandInfo.editCommand = editCommand;

        commandInfo.destFilePath =  outpath.getAbsolutePath();


        // combine places the -i inputs first, then the encode options and filter graph, then the
        // map options and the output path, which is the order ffmpeg expects.
        execFFmpegBinary(commandInfo, combine(command.toString().split(","), commandArray.toString().split(","), audioPresent ? new String[]{"-map", "[v]", "-map", "[a]", outpath.getAbsolutePath()} : new String[]{"-map", "[v]", outpath.getAbsolutePath()}));
    }

    /**
     * Turns an angle and two flip flags into an ffmpeg transpose filter chain and re-encodes,
     * copying audio. Combinations judged to need no change, and any angle other than 0, 90, 180 or
     * 270, return the input path without running ffmpeg. The output name has already been chosen
     * at that point, but no file is created.
     */
    public void rotateReflect(String filename, int angle, boolean hflip, boolean vflip, EditProgressCallback progressCallback, EditCompleteCallback callback) {
        File cacheDir = this.context.getCacheDir();
        final VideoCommandInfo commandInfo = new VideoCommandInfo();
        commandInfo.completeCallback = callback;
        commandInfo.progressCallback = progressCallback;
        commandInfo.showProgress = true;
        commandInfo.editCommand = EDITCOMMAND.ROTATEREFLECT;
        File outfile = new File(cacheDir, "rotate_reflect" + ".mp4");
        int i = 0;
        while (outfile.exists()) {
            i++;
            outfile = new File(cacheDir, "rotate_reflect" + i + ".mp4");
        }
        Log.d("VideoEditor", "startRotate: src: " + filename);
        Log.d("VideoEditor", "startRotate: dest: " + outfile.getAbsolutePath());
        commandInfo.destFilePath =  outfile.getAbsolutePath();
        String transposeCommand = "";
        // Angle 0 cases: hflip only gives "transpose=1,transpose=3", vflip only gives
        // "transpose=1,transpose=0", both give "transpose=1,transpose=1", and neither returns the
        // input.
        if (angle == 0) {
            if (hflip && !vflip) {
                transposeCommand = "transpose=1,transpose=3";
            } else if (hflip || !vflip) {
                if (!hflip || !vflip) {
                    if (callback != null) {
                        callback.onComplete(filename);
                        return;
                    }
                    return;
                }
                transposeCommand = "transpose=1,transpose=1";
            } else {
                transposeCommand = "transpose=1,transpose=0";
            }
        } else if (angle != 90) {
            if (angle != 180) {
                // Any angle outside 0, 90, 180 and 270 ends here with the input path.
                if (angle != 270) {
                    if (callback != null) {
                        callback.onComplete(filename);
                        return;
                    }
                    return;
                }
                // Angle 270 cases: hflip only gives transpose=3, vflip only 0, both 1, and neither
                // 2.
                if (hflip && !vflip) {
                    transposeCommand = "transpose=3";
                } else if (!hflip && vflip) {
                    transposeCommand = "transpose=0";
                } else if (hflip && vflip) {
                    transposeCommand = "transpose=1";
                } else {
                    transposeCommand = "transpose=2";
                }
            } else if (hflip && !vflip) {
                transposeCommand = "transpose=1,transpose=0";
            } else if (!hflip && vflip) {
                transposeCommand = "transpose=1,transpose=3";
            } else if (hflip && vflip) {
                if (callback != null) {
                    callback.onComplete(filename);
                    return;
                }
                return;
            } else {
                transposeCommand = "transpose=1,transpose=1";
            }
        } else if (hflip && !vflip) {
            transposeCommand = "transpose=0";
        } else if (hflip || !vflip) {
            if (hflip && vflip) {
                transposeCommand = "transpose=2";
            } else {
                transposeCommand = "transpose=1";
            }
        } else {
            transposeCommand = "transpose=3";
        }
        final String[] command = new String[]{
                "-y", "-i", filename,
                "-threads", numThreads,
                "-r", "30",
                "-c:v", "libx264",
                "-crf", "28",
                "-preset", "ultrafast",
                "-strict", "experimental",
                "-pix_fmt", "yuv420p",
                "-c:a", "copy",
                "-filter:v", transposeCommand,
                commandInfo.destFilePath};
        getFrameCount(filename, new EditCompleteCallback() {
            public void onComplete(Object result) {
                commandInfo.frames = (Integer) result;
                VideoEditor.this.execFFmpegBinary(commandInfo, command);
            }

            public void onCancel() {
            }
        });
    }

    /**
     * Crops the video to a rectangle given in pixel coordinates of the source and copies audio.
     * The rectangle's values are truncated toward zero when cast to int.
     */
    public void crop(String filename, RectF bounds, EditProgressCallback progressCallback, EditCompleteCallback callback) {
        File cacheDir = this.context.getCacheDir();
        final VideoCommandInfo commandInfo = new VideoCommandInfo();
        commandInfo.completeCallback = callback;
        commandInfo.progressCallback = progressCallback;
        commandInfo.showProgress = true;
        File outfile = new File(cacheDir, "crop" + ".mp4");
        int i = 0;
        while (outfile.exists()) {
            i++;
            outfile = new File(cacheDir, "crop" + i + ".mp4");
        }
        Log.d("VideoEditor", "startCrop: src: " + filename);
        Log.d("VideoEditor", "startCrop: dest: " + outfile.getAbsolutePath());
        commandInfo.destFilePath =  outfile.getAbsolutePath();
        commandInfo.editCommand = EDITCOMMAND.CROP;
        int left = (int) bounds.left;
        int top = (int) bounds.top;
        // For RectF(10.7, 20.2, 330.9, 260.5), left and top become 10 and 20, while width() 320.2
        // and height() 240.3 become 320 and 240. The filter string is therefore
        // "crop=320:240:10:20".
        int newWidth = (int) bounds.width();
        int newHeight = (int) bounds.height();

        final String[] command = new String[]{
                "-y", "-i", filename,
                "-threads", numThreads,
                "-r", "30",
                "-c:v", "libx264",
                "-crf", "28",
                "-preset", "ultrafast",
                "-strict", "experimental",
                "-pix_fmt", "yuv420p",
                "-c:a", "copy",
                "-filter:v", "crop="+newWidth+":"+newHeight+":"+left+":"+top,
                commandInfo.destFilePath};
        getFrameCount(filename, new EditCompleteCallback() {
            public void onComplete(Object result) {
                commandInfo.frames = (Integer) result;
                VideoEditor.this.execFFmpegBinary(commandInfo, command);
            }

            public void onCancel() {
            }
        });
    }

    /**
     * Removes the middle of a clip. It keeps the first duration seconds and everything from start
     * onward, then joins the two pieces. With duration 5 and start 12, the output is 0–5 s
     * followed by 12 s to the end. The graph reads [0:a], so the input needs an audio stream.
     */
    public void cutout(String filename, float duration, float start, EditProgressCallback progressCallback, EditCompleteCallback callback) {
        File cacheDir = this.context.getCacheDir();
        File outfile = new File(cacheDir, "cutout" + ".mp4");
        int i = 0;
        while (outfile.exists()) {
            i++;
            outfile = new File(cacheDir, "cutout" + i + ".mp4");
        }
        final VideoCommandInfo commandInfo = new VideoCommandInfo();
        commandInfo.completeCallback = callback;
        commandInfo.progressCallback = progressCallback;
        commandInfo.showProgress = true;
        commandInfo.editCommand = EDITCOMMAND.CUTOUT;
        Log.d("VideoEditor", "startCutout: src: " + filename);
        Log.d("VideoEditor", "startCutout: dest: " + outfile.getAbsolutePath());
        commandInfo.destFilePath =  outfile.getAbsolutePath();
        // setpts=PTS-STARTPTS and asetpts reset the second piece's timestamps to zero, so concat
        // appends it directly after the first piece.
        final String[] command = new String[]{"-y", "-i", filename,
                "-threads", numThreads,
                "-r", "30",
                "-c:v", "libx264",
                "-crf", "28",
                "-preset", "ultrafast",
                "-strict", "experimental",
                "-pix_fmt", "yuv420p",
                "-filter_complex", "[0:v]trim=duration=" + duration + "[av];[0:a]atrim=duration=" + duration + "[aa];[0:v]trim=start=" + start + ",setpts=PTS-STARTPTS[bv];[0:a]atrim=start=" + start + ",asetpts=PTS-STARTPTS[ba];[av][bv]concat[outv];[aa][ba]concat=v=0:a=1[outa]",
                "-map", "[outv]",
                "-map", "[outa]",
                commandInfo.destFilePath};
        getFrameCount(filename, new EditCompleteCallback() {
            public void onComplete(Object result) {
                commandInfo.frames = (Integer) result;
                VideoEditor.this.execFFmpegBinary(commandInfo, command);
            }

            public void onCancel() {
            }
        });
    }

    /**
     * Places the second input centred over the first and copies the first input's audio. For a
     * 1280×720 main video and a 400×200 overlay, the overlay's corner lands at (440, 260).
     */
    public void overlay(String filename, String overlayfilename, EditProgressCallback progressCallback, EditCompleteCallback callback) {
        File cacheDir = this.context.getCacheDir();
        final VideoCommandInfo commandInfo = new VideoCommandInfo();
        commandInfo.completeCallback = callback;
        commandInfo.progressCallback = progressCallback;
        commandInfo.showProgress = true;
        commandInfo.editCommand = EDITCOMMAND.OVERLAY;
        File file = new File(cacheDir, "overlay" + ".mp4");
        int i = 0;
        while (file.exists()) {
            i++;
            file = new File(cacheDir, "overlay" + i + ".mp4");
        }
        Log.d("VideoEditor", "startOverlay: src: " + filename);
        Log.d("VideoEditor", "startOverlay: dest: " + file.getAbsolutePath());
        commandInfo.destFilePath =  file.getAbsolutePath();

        final String[] command = new String[]{"-y", "-i", filename,
                "-i", overlayfilename,
                "-threads", numThreads,
                "-r", "30",
                "-c:v", "libx264",
                "-crf", "28",
                "-preset", "ultrafast",
                "-strict", "experimental",
                "-pix_fmt", "yuv420p",
                "-c:a", "copy",
                "-filter_complex", "overlay=(main_w-overlay_w)/2:(main_h-overlay_h)/2",
                commandInfo.destFilePath};
        getFrameCount(filename, new EditCompleteCallback() {
            public void onComplete(Object result) {
                commandInfo.frames = (Integer) result;
                VideoEditor.this.execFFmpegBinary(commandInfo, command);
            }

            public void onCancel() {
            }
        });
    }

    @SuppressLint("ResourceType")
    private void showUnsupportedExceptionDialog() {
        // Built on the current context and not cancelable; the OK button only closes it.
        new AlertDialog.Builder(this.context).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Not Supported").setMessage("Device Not Supported").setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    /**
     * Holds the same lock as executeNextFFmpegCommand, so the queue and the map change together.
     * Each call needs its own array instance, because a reused array would replace the earlier map
     * entry.
     */
    private void execFFmpegBinary(VideoCommandInfo commandInfo, String[] command) {
        synchronized (this) {
            this.ffmpegQueue.add(command);
            this.ffmpegCommandDictionary.put(command, commandInfo);
            executeNextFFmpegCommand();
        }
    }

    // Runs the next queued command once the binary is loaded and no other command is running
    private void executeNextFFmpegCommand() {
        synchronized (this) {
            // Before the binary loads, the command just waits in the queue; the loadBinary success
            // handler drains it.
            if (this.ffmpegReady) {
                // While any ffmpeg process is running, the command stays queued until a later call
                // to this method.
                if (!this.ffmpeg.isFFmpegCommandRunning()) {
                    if (this.ffmpegQueue.size() != 0) {
                        final String[] command = this.ffmpegQueue.get(0);
                        this.ffmpegQueue.remove(0);
                        // Set before execute so the start and progress handlers can reach the info
                        // without a map lookup.
                        this.currentCommandInfo = this.ffmpegCommandDictionary.get(command);
                        try {
                            for (String cmd : command) {
                                Log.i("hh", "executeNextFFmpegCommand: " + cmd);
                            }
                             this.ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                                // A failed command is removed and reported to the caller's
                                // onCancel.
                                public void onFailure(String s) {
                                    Log.d("VideoEditor", "FAILED with output : " + s);
                                    // The entry is removed and the caller's onCancel runs. The
                                    // next queued command is started by onFinish, not by this
                                    // method.
                                    VideoCommandInfo commandInfo = VideoEditor.this.ffmpegCommandDictionary.remove(command);
                                    if (commandInfo.completeCallback != null) {
                                        commandInfo.completeCallback.onCancel();
                                    }
                                }

                                public void onSuccess(String s) {
                                    // Every branch below removes the entry after reading it, so a
                                    // finished command leaves nothing in the map.
                                    final VideoCommandInfo commandInfo = VideoEditor.this.ffmpegCommandDictionary.get(command);
                                    EDITCOMMAND editCommand = commandInfo.editCommand;
                                    Log.d("VideoEditor", "SUCCESS with output : " + s);
                                    if (editCommand == EDITCOMMAND.EXTRACTTHUMBS) {

                                        VideoEditor.this.ffmpegCommandDictionary.remove(command);
                                        if (commandInfo.completeCallback != null) {
                                            commandInfo.completeCallback.onComplete(commandInfo.destFilePath);
                                        }
                                        AppUtils.addCachedVideoThumbnail(VideoEditor.this.context, commandInfo.sourceFilePath, commandInfo.destFilePath);
                                    } else if (editCommand == EDITCOMMAND.REVERSE) {

                                        VideoEditor.this.ffmpegCommandDictionary.remove(command);
                                        // The same callbacks are handed to the chunk stage, so the
                                        // original caller hears nothing until the concat finishes.
                                        VideoEditor.this.reverseVideoCommand(commandInfo.progressCallback, commandInfo.completeCallback);
                                    } else if (editCommand == EDITCOMMAND.REVERSECHUNKS) {

                                        VideoEditor.this.ffmpegCommandDictionary.remove(command);
                                        // Content comparison against the stored last command. Only
                                        // that chunk's success starts the concat; earlier chunks
                                        // just drop their entry.
                                        if (Arrays.equals(command, commandInfo.lastCommand)) {
                                            VideoEditor.this.concatVideoCommand(commandInfo.progressCallback, commandInfo.completeCallback);
                                        }
                                    } else if (editCommand == EDITCOMMAND.REVERSECONCAT) {

                                        // Deletes both intermediate folders after the joined file
                                        // exists. The result stays in the cache root.
                                        VideoEditor.this.ffmpegCommandDictionary.remove(command);
                                        File cacheDir = VideoEditor.this.context.getCacheDir();
                                        File splitVideoDirectory = new File(cacheDir, ".VideoPartsReverse");
                                        File videoSplitDir = new File(cacheDir, ".VideoSplit");
                                        if (videoSplitDir.exists()) {
                                            VideoEditor.deleteDir(videoSplitDir);
                                        }
                                        if (splitVideoDirectory.exists()) {
                                            VideoEditor.deleteDir(splitVideoDirectory);
                                        }
                                        if (commandInfo.completeCallback != null) {
                                            commandInfo.completeCallback.onComplete(commandInfo.destFilePath);
                                        }
                                    } else if (editCommand == EDITCOMMAND.TRANSCODEVIDEO) {

                                        VideoEditor.this.ffmpegCommandDictionary.remove(command);
                                        if (commandInfo.completeCallback != null) {
                                            commandInfo.completeCallback.onComplete(commandInfo.destFilePath);
                                        }
                                    } else if (editCommand == EDITCOMMAND.EXTRACTIMAGE || editCommand == EDITCOMMAND.LOOPAUDIO || editCommand == EDITCOMMAND.LOOP || editCommand == EDITCOMMAND.MERGEAUDIOMIX || editCommand == EDITCOMMAND.AUDIOVOLUME) {

                                        VideoEditor.this.ffmpegCommandDictionary.remove(command);
                                        if (commandInfo.completeCallback != null) {
                                            commandInfo.completeCallback.onComplete(commandInfo.destFilePath);
                                        }
                                    } else if (editCommand == EDITCOMMAND.TRIMAUDIO) {

                                        VideoEditor.this.ffmpegCommandDictionary.remove(command);
                                        if (commandInfo.completeCallback != null) {
                                            commandInfo.completeCallback.onComplete(commandInfo.destFilePath);
                                        }
                                    } else if (editCommand == EDITCOMMAND.REPLACEAUDIO) {

                                        VideoEditor.this.ffmpegCommandDictionary.remove(command);
                                        if (commandInfo.completeCallback != null) {
                                            commandInfo.completeCallback.onComplete(commandInfo.destFilePath);
                                        }
                                    } else if (editCommand == EDITCOMMAND.CUTOUT || editCommand == EDITCOMMAND.TRIM || editCommand == EDITCOMMAND.OVERLAY || editCommand == EDITCOMMAND.FILTER || editCommand == EDITCOMMAND.CROP || editCommand == EDITCOMMAND.PLAYBACKSPEED || editCommand == EDITCOMMAND.ROTATEREFLECT) {

                                        VideoEditor.this.ffmpegCommandDictionary.remove(command);
                                        if (commandInfo.completeCallback != null) {
                                            commandInfo.completeCallback.onComplete(commandInfo.destFilePath);
                                        }
                                    } else if (editCommand == EDITCOMMAND.VideoPeName) {
                                        VideoEditor.this.ffmpegCommandDictionary.remove(command);
                                        if (commandInfo.completeCallback != null){
                                            commandInfo.completeCallback.onComplete(commandInfo.destFilePath);
                                        }
                                    }
                                }

                                // Builds the progress text from a frame= value in the output line.
                                // With a 900-frame total and frame 450, the message is "Processing
                                // - 50%", or "Processing step 2 of 3 - 50%" for a chunk. Math.min
                                // caps the value at 100 when the output has more frames than were
                                // counted. A total of 0 or -1 leaves the generic message.
                                public void onProgress(String s) {
                                    Log.d("VideoEditor", "Started command : ffmpeg " + command);
                                    String message = "Processing - please wait...";
                                    if (VideoEditor.this.currentCommandInfo.frames > 0) {
                                        String step = "";
                                        if (VideoEditor.this.currentCommandInfo.editCommand == EDITCOMMAND.REVERSE) {
                                            step = "step 1 of 3 ";
                                        } else if (VideoEditor.this.currentCommandInfo.editCommand == EDITCOMMAND.REVERSECHUNKS) {
                                            step = "step 2 of 3 ";
                                        } else if (VideoEditor.this.currentCommandInfo.editCommand == EDITCOMMAND.REVERSECONCAT) {
                                            step = "step 3 of 3 ";
                                        }
                                        // Returns -1 when the line has no frame token, which keeps
                                        // the generic message.
                                        int frame = VideoEditor.this.getFrameFromFFmpegOutput(s);
                                        if (frame > 0) {
                                            message = "Processing " + step + "- " + Math.min(100, (int) ((((float) frame) / ((float) VideoEditor.this.currentCommandInfo.frames)) * 100.0f)) + "%";
                                        }
                                    }
                                    if (VideoEditor.this.currentCommandInfo != null) {
                                        if (VideoEditor.this.currentCommandInfo.showProgress && VideoEditor.this.currentCommandInfo.progressCallback != null) {
                                            VideoEditor.this.currentCommandInfo.progressCallback.onProgress(message);
                                        }
                                    }
                                    Log.d("VideoEditor", "progress : " + s);
                                }

                                public void onStart() {
                                    Log.d("VideoEditor", "Started command : ffmpeg " + command);
                                    if (VideoEditor.this.currentCommandInfo != null) {
                                        if (VideoEditor.this.currentCommandInfo.showProgress && VideoEditor.this.currentCommandInfo.progressCallback != null) {
                                            VideoEditor.this.currentCommandInfo.progressCallback.onStart("Processing - please wait...");
                                            Log.d("hh", "onStart: ");
                                        }
                                    }
                                }

                                // Moving on to the next queued command happens only here, so each
                                // command in turn starts the next when it ends.
                                public void onFinish() {
                                    Log.d("VideoEditor", "Finished command : ffmpeg " + command);
                                    if (VideoEditor.this.currentCommandInfo != null) {
                                        if (VideoEditor.this.currentCommandInfo.showProgress && VideoEditor.this.currentCommandInfo.progressCallback != null) {
                                            VideoEditor.this.currentCommandInfo.progressCallback.onFinish("Completed " + VideoEditor.this.currentCommandInfo.editCommand.toString());
                                        }
                                    }
                                    VideoEditor.this.executeNextFFmpegCommand();
                                }

                                // Looks the entry up without removing it and reports onCancel to
                                // the caller.
                                public void onCancelled() {
                                    VideoCommandInfo commandInfo = VideoEditor.this.ffmpegCommandDictionary.get(command);
                                    if (commandInfo.completeCallback != null) {
                                        commandInfo.completeCallback.onCancel();
                                    }
                                }
                            });
                        } catch (FFmpegCommandAlreadyRunningException e) {
                            Log.e("VideoEditor", e.getLocalizedMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the library's result. The queue and the command map are left as they are.
     */
    public boolean cancelFFmpegCommand() {
        return this.ffmpeg.killRunningProcesses();
    }

    // Reads the frame number from ffmpeg output, either "frame=123" or "frame= 123"; -1 if absent
    private int getFrameFromFFmpegOutput(String output) {
        int frame = -1;
        // Splitting on whitespace runs yields tokens such as "frame=" and "150", or the joined
        // "frame=150".
        String[] outputArray = output.split("\\s+");
        int index = 0;
        while (index < outputArray.length) {
            Log.v("VideoEditor", "Result segment " + index + ": " + outputArray[index]);
            // A bare "frame=" means the number is the following token, so "frame=   150 fps=30"
            // yields 150. Only the first frame token in the text is used.
            if (outputArray[index].equals("frame=")) {
                break;
            } else if (outputArray[index].startsWith("frame=")) {
                return Integer.parseInt(outputArray[index].replace("frame=", ""));
            } else {
                index++;
            }
        }
        // -1 marks "not found", so the parse below is skipped and frame stays -1.
        if (index >= outputArray.length) {
            index = -1;
        }
        if (index != -1) {
            frame = Integer.parseInt(outputArray[index + 1]);
        }
        return frame;
    }

    // Counts the video frames with a copy pass to a null output
    private void getFrameCount(final String filename, final EditCompleteCallback callback) {
        // The first video stream is stream-copied to the null muxer. Nothing is decoded or
        // written, but ffmpeg still prints the frame= total that onSuccess parses.
        final String[] command = new String[]{"-i", filename, "-map", "0:v:0", "-c", "copy", "-f", "null", "-y", "/dev/null"};
        try {
            // This calls execute directly and does not go through the queue. If a command is
            // running, the count is tried again 100 ms later.
            this.ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                public void onFailure(String s) {
                    Log.d("VideoEditor", "FAILED with output : " + s);
                    if (callback != null) {
                        // A failed count still completes with -1, so the edit is queued anyway and
                        // shows only the generic progress message.
                        callback.onComplete(-1);
                    }
                }

                public void onSuccess(String s) {
                    Log.d("VideoEditor", "success : " + s);
                    int frames = VideoEditor.this.getFrameFromFFmpegOutput(s);
                    if (callback != null) {
                        // The edit methods cast this result to Integer and queue their command
                        // from inside this callback, so each edit is queued only after its frame
                        // count arrives. A value of -1, also given when the count fails, means no
                        // frame figure was found in the output.
                        callback.onComplete(frames);
                    }
                }

                public void onProgress(String s) {
                    Log.d("VideoEditor", "progress : " + s);
                }

                public void onStart() {
                    Log.d("VideoEditor", "Started command : ffmpeg " + command.toString());
                }

                public void onFinish() {
                    Log.d("VideoEditor", "Finished command : ffmpeg " + command.toString());
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e("VideoEditor", e.getLocalizedMessage());
            // The retry is posted to the main looper and repeats every 100 ms, with no limit,
            // until execute is accepted.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    getFrameCount(filename, callback);
                }
            }, 100);
        }
    }

    /**
     * Concatenates three arrays in order into one new array whose length is the sum of theirs.
     */
    public static String[] combine(String[] a, String[] b, String[] c) {
        String[] result = new String[((a.length + b.length) + c.length)];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        System.arraycopy(c, 0, result, a.length + b.length, c.length);
        return result;
    }


    public static void setCachedVideoThumbnails(Context context, HashMap<String, String> videoThumbnails) {
        // The whole map is stored as one JSON string under "videoThumbnailCache", replacing any
        // earlier value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("videoThumbnailCache", new Gson().toJson(videoThumbnails)).apply();
    }

    /**
     * Returns an empty map when nothing has been stored. Otherwise it parses the JSON and drops
     * entries whose paths no longer exist.
     */
    public static HashMap<String, String> cachedVideoThumbnails(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString("videoThumbnailCache", null);
        if (json == null) {
            return new HashMap<>();
        }
        return verifyVideoThumbnails(context, new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {
        }.getType()));
    }

    /**
     * Removes each entry whose value path is gone from disk, using the iterator so the map can
     * change while it is walked. It writes back to preferences only when something was removed,
     * and returns the same map it was given.
     */
    public static HashMap<String, String> verifyVideoThumbnails(Context context, HashMap<String, String> videoThumbnails) {
        Iterator<Map.Entry<String, String>> iter = videoThumbnails.entrySet().iterator();
        boolean changed = false;
        while (iter.hasNext()) {
            String path = iter.next().getValue();
            if (!new File(path).exists()) {
                Log.v("AppUtils", path + " missing, removing");
                iter.remove();
                changed = true;
            }
        }
        if (changed) {
            setCachedVideoThumbnails(context, videoThumbnails);
        }
        return videoThumbnails;
    }

    /**
     * Deletes depth-first: the children go before the directory itself. The first child that
     * cannot be deleted stops the walk and returns false, leaving the rest in place. A plain file
     * is deleted directly, and a missing path returns false from delete.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteDir(new File(dir, child));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return dir.delete();
    }

    /**
     * Reports true only when the retriever's has-audio metadata reads exactly "yes". A missing
     * value, or any exception while opening the path, gives false.
     */
    public boolean isVideoHasAudioTrack(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.parse(videoPath));
            String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            if (hasAudio == null || !hasAudio.equals("yes")) {
                return false;

            } else {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.e("VideoEditor", "release: " + e);
            }
        }
        return false;
    }

    /**
     * loops other than 0 repeat the input with -stream_loop and renumber timestamps. With audio
     * present, the volume filter is applied as well. loops 0 with audio only changes the volume
     * while copying the video stream. loops 0 without audio returns the input path unchanged.
     */
    public void loopVideo(String filename, float volume, final int loops, EditProgressCallback progressCallback, EditCompleteCallback callback) {
        File cacheDir = this.context.getCacheDir();
        int i = 0;
        File outfile = new File(cacheDir, "loopedvideo" + ".mp4");
        while (outfile.exists()) {
            i++;
            outfile = new File(cacheDir, "loopedvideo" + i + ".mp4");
        }
        final VideoCommandInfo commandInfo = new VideoCommandInfo();
        commandInfo.completeCallback = callback;
        commandInfo.progressCallback = progressCallback;
        commandInfo.showProgress = true;
        commandInfo.editCommand = EDITCOMMAND.LOOP;
        Log.d("VideoEditor", "startLoopVideo: src: " + filename);
        Log.d("VideoEditor", "startLoopVideo: dest: " + outfile.getAbsolutePath());
        commandInfo.destFilePath = outfile.getAbsolutePath();

        boolean audioPresent = isVideoHasAudioTrack(filename);
        if (loops != 0) {
            // setpts=N/(FRAME_RATE*TB) rebuilds each timestamp from the frame index, so the
            // repeated passes play one after another instead of overlapping.
            final String[] command = !audioPresent ? new String[]{"-y", "-stream_loop", "" + loops, "-i", filename,
                    "-threads", numThreads,
                    "-r", "30",
                    "-c:v", "libx264",
                    "-crf", "28",
                    "-preset", "ultrafast",
                    "-strict", "experimental",
                    "-pix_fmt", "yuv420p",
                    "-filter_complex", "[0:v]setpts=N/(FRAME_RATE*TB)[out]",
                    "-map", "[out]",
                    commandInfo.destFilePath} : new String[]{"-y", "-stream_loop", "" + loops, "-i", filename,
                    "-threads", numThreads,
                    "-r", "30",
                    "-c:v", "libx264",
                    "-crf", "28",
                    "-preset", "ultrafast",
                    "-strict", "experimental",
                    "-pix_fmt", "yuv420p",
                    "-filter_complex", "[0:v]setpts=N/(FRAME_RATE*TB)[out];[0:a]volume=" + volume,
                    "-map", "[out]",
                    commandInfo.destFilePath};

            getFrameCount(filename, new EditCompleteCallback() {
                public void onComplete(Object result) {
                    // The expected total scales with loops: 300 frames with loops 2 gives 600. A
                    // failed count of -1 turns negative, and progress falls back to the generic
                    // message.
                    commandInfo.frames = loops * (Integer) result;
                    VideoEditor.this.execFFmpegBinary(commandInfo, command);
                }

                public void onCancel() {
                }
            });
        } else if (audioPresent) {
            // Exact 1.0 means nothing would change, so the input path is returned without running
            // ffmpeg.
            if (volume == 1.0f) {
                if (callback != null) {
                    callback.onComplete(filename);
                    return;
                }
                return;
            }
            final String[] command = new String[]{"-y", "-i", filename,
                    "-r", "30",
                    "-c:v", "copy",
                    "-filter_complex", "[0:a]volume=" + volume + "[out]",
                    "-map", "0:v",
                    "-map", "[out]",
                    commandInfo.destFilePath};
            getFrameCount(filename, new EditCompleteCallback() {
                public void onComplete(Object result) {
                    // loops is 0 on this branch, so frames becomes 0 and progress shows only the
                    // generic message.
                    commandInfo.frames = loops * (Integer) result;
                    VideoEditor.this.execFFmpegBinary(commandInfo, command);
                }

                public void onCancel() {
                }
            });
        } else if (callback != null) {
            callback.onComplete(filename);
        }
    }

    /**
     * Applies a colour lookup image from the app assets with the haldclut filter, copying audio.
     * The asset is first copied to the cache so ffmpeg's movie source can open it as a file.
     */
    public void filter(String filename, String lutAsset, EditProgressCallback progressCallback, EditCompleteCallback callback) {
        File cacheDir = this.context.getCacheDir();
        final VideoCommandInfo commandInfo = new VideoCommandInfo();
        commandInfo.completeCallback = callback;
        commandInfo.progressCallback = progressCallback;
        commandInfo.showProgress = true;
        commandInfo.editCommand = EDITCOMMAND.FILTER;
        File outfile = new File(cacheDir, "filter" + ".mp4");
        int i = 0;
        while (outfile.exists()) {
            i++;
            outfile = new File(cacheDir, "filter" + i + ".mp4");
        }
        Log.d("VideoEditor", "startFilter: src: " + filename);
        Log.d("VideoEditor", "startFilter: dest: " + outfile.getAbsolutePath());
        commandInfo.destFilePath = outfile.getAbsolutePath();
        // The copy happens synchronously before the command is built, on the calling thread.
        String lutFilename = getAssetFilePath(lutAsset);
        final String[] command = new String[]{
                "-y", "-i", filename,
                "-threads", numThreads,
                "-r", "30",
                "-c:v", "libx264",
                "-crf", "28",
                "-preset", "ultrafast",
                "-strict", "experimental",
                "-pix_fmt", "yuv420p",
                "-c:a", "copy",
                "-filter:v", "movie=" + lutFilename + ",[in] haldclut",
                commandInfo.destFilePath};
        getFrameCount(filename, new EditCompleteCallback() {
            public void onComplete(Object result) {
                commandInfo.frames = (Integer) result;
                VideoEditor.this.execFFmpegBinary(commandInfo, command);
            }

            public void onCancel() {
            }
        });

    }

    // Copies an asset into the cache directory and returns the copy's path
    public String getAssetFilePath(String assetFname) {
        // FilenameUtils.getName drops any folders, so "luts/warm.png" is written as warm.png in
        // the cache root and overwrites an earlier copy of the same name.
        File f = new File(this.context.getCacheDir(), FilenameUtils.getName(assetFname));
        InputStream is = null;
        try {
            is = this.context.getAssets().open(assetFname);
            FileOutputStream fos = new FileOutputStream(f);
            try {
                byte[] buf = new byte[1024];
                while (true) {
                    // read returns -1 at end of stream, which ends the loop. A return of 0 ends it
                    // as well.
                    int c = is.read(buf);
                    if (c <= 0) {
                        break;
                    }
                    fos.write(buf, 0, c);
                }
            } catch (Exception e) {
                Log.e("VideoEditor", e.getLocalizedMessage());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            Log.e("VideoEditor", e.getLocalizedMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Log.e("VideoEditor", e.getLocalizedMessage());
                }
            }
        }
        // The path is returned even when opening or copying failed; those errors are only logged.
        return f.getAbsolutePath();
    }

    /**
     * Adds a second audio source to the video. With loop, the other file is read through the lavfi
     * amovie source, repeated up to 9999 times, and combined with amerge. Without loop, the two
     * tracks are mixed with amix, lasting as long as the longer one, and the first input's video
     * is mapped in. Outputs share the loopedvideo prefix with loopVideo, and the free-name loop
     * keeps them apart.
     */
    public void mergeAudioMix(String filename, String otherfilename, boolean loop, EditProgressCallback progressCallback, EditCompleteCallback callback) {
        File cacheDir = this.context.getCacheDir();
        int i = 0;
        File outfile = new File(cacheDir, "loopedvideo" + ".mp4");
        while (outfile.exists()) {
            i++;
            outfile = new File(cacheDir, "loopedvideo" + i + ".mp4");
        }
        final VideoCommandInfo commandInfo = new VideoCommandInfo();
        commandInfo.completeCallback = callback;
        commandInfo.progressCallback = progressCallback;
        commandInfo.showProgress = true;
        commandInfo.editCommand = EDITCOMMAND.MERGEAUDIOMIX;
        Log.d("VideoEditor", "startMergeAudioMix: src: " + filename + ", " + otherfilename);
        Log.d("VideoEditor", "startMergeAudioMix: dest: " + outfile.getAbsolutePath());
        commandInfo.destFilePath = outfile.getAbsolutePath();

        final String[] command = loop ? new String[]{"-y", "-i", filename, "-f", "lavfi",
                "-i", "amovie=" + otherfilename + ":loop=9999",
                "-threads", numThreads,
                "-r", "30",
                "-c:v", "libx264",
                "-crf", "28",
                "-preset", "ultrafast",
                "-strict", "experimental",
                "-pix_fmt", "yuv420p",
                "-filter_complex", "[0:a][1:a]amerge",
                commandInfo.destFilePath} : new String[]{"-y", "-i", filename,
                "-i", otherfilename,
                "-threads", numThreads,
                "-r", "30",
                "-c:v", "libx264",
                "-crf", "28",
                "-preset", "ultrafast",
                "-strict", "experimental",
                "-pix_fmt", "yuv420p",
                "-filter_complex", "[0:a][1:a]amix=inputs=2:duration=longest[out]",
                "-map", "0:v",
                "-map", "[out]",
                commandInfo.destFilePath};
        getFrameCount(filename, new EditCompleteCallback() {
            public void onComplete(Object result) {
                commandInfo.frames = (Integer) result;
                VideoEditor.this.execFFmpegBinary(commandInfo, command);
            }

            public void onCancel() {
            }
        });
    }

    public void replaceAudio(String filename, String otherfilename, EditProgressCallback progressCallback, EditCompleteCallback callback) {
        // Without an audio track in the other file, nothing runs and the input path is returned.
        if (isVideoHasAudioTrack(otherfilename)) {
            final File cacheDir = this.context.getCacheDir();
            int i = 0;
            File outfile = new File(cacheDir, "merged_video" + ".mp4");
            while (outfile.exists()) {
                i++;
                outfile = new File(cacheDir, "merged_video" + i + ".mp4");
            }
            final VideoCommandInfo commandInfo = new VideoCommandInfo();
            commandInfo.completeCallback = callback;
            commandInfo.progressCallback = progressCallback;
            commandInfo.showProgress = true;
            commandInfo.editCommand = EDITCOMMAND.REPLACEAUDIO;
            Log.d("VideoEditor", "startReplaceAudio: src: " + filename + ", " + otherfilename);
            Log.d("VideoEditor", "startReplaceAudio: dest: " + outfile.getAbsolutePath());
            commandInfo.destFilePath = outfile.getAbsolutePath();

            // Stream copy without re-encoding: the first video stream of the video and the first
            // audio stream of the other file. -shortest ends the output when the shorter of the
            // two ends.
            final String[] command = new String[]{"-y", "-i", filename, "-i", otherfilename,
                    "-c", "copy",
                    "-map", "0:v:0",
                    "-map", "1:a:0",
                    "-shortest",
                    commandInfo.destFilePath

            };
            getFrameCount(filename, new EditCompleteCallback() {
                public void onComplete(Object result) {
                    commandInfo.frames = (Integer) result;
                    VideoEditor.this.execFFmpegBinary(commandInfo, command);
                }

                public void onCancel() {
                }
            });
        } else if (callback != null) {
            callback.onComplete(filename);
        }
    }

    /**
     * Cuts a range by stream copy. Because -ss sits after -i, ffmpeg reads from the start and
     * discards input up to start. -t is again a length, so start 3 and end 4 give four seconds
     * from 3 s.
     */
    public void trim(String filename, float start, float end, EditProgressCallback progressCallback, EditCompleteCallback callback) {
        File cacheDir = this.context.getCacheDir();
        int i = 0;
        File outfile = new File(cacheDir, "trimmedVideo" + ".mp4");
        while (outfile.exists()) {
            i++;
            outfile = new File(cacheDir, "trimmedVideo" + i + ".mp4");
        }
        final VideoCommandInfo commandInfo = new VideoCommandInfo();
        commandInfo.completeCallback = callback;
        commandInfo.progressCallback = progressCallback;
        commandInfo.showProgress = true;
        commandInfo.editCommand = EDITCOMMAND.TRIM;
        Log.d("VideoEditor", "startTrim: src: " + filename);
        Log.d("VideoEditor", "startTrim: dest: " + outfile.getAbsolutePath());
        commandInfo.destFilePath =  outfile.getAbsolutePath();

        final String[] command = new String[]{"-y", "-i", filename,
                "-ss", "" + start,
                "-t", "" + end,
                "-c", "copy",
                commandInfo.destFilePath};
        getFrameCount(filename, new EditCompleteCallback() {
            public void onComplete(Object result) {
                commandInfo.frames = (Integer) result;
                VideoEditor.this.execFFmpegBinary(commandInfo, command);
            }

            public void onCancel() {
            }
        });
    }

    /**
     * Overlays the second input on the first, after converting it to ARGB and passing it through
     * geq expressions for red and alpha. With no position given, overlay places it at the top-left
     * corner. The output is always video_pe_name000.mp4 in .VideoPeName, and because that folder
     * is deleted at the start of every call, the file returned by the previous call is removed by
     * the next one.
     */
    public void videopename(String sourcemp4Path, String overlayPath, EditProgressCallback progressCallback, EditCompleteCallback callback) {

        File cacheDir = this.context.getCacheDir();
        final VideoCommandInfo commandInfo = new VideoCommandInfo();
        commandInfo.completeCallback = callback;
        commandInfo.progressCallback = progressCallback;
        commandInfo.showProgress = true;
        commandInfo.editCommand = EDITCOMMAND.VideoPeName;
        File videoPartsFolder = new File(cacheDir, ".VideoPeName");
        if (videoPartsFolder.exists()) {
            deleteDir(videoPartsFolder);
        }
        videoPartsFolder.mkdir();
        File videoPartsPath = new File(videoPartsFolder, String.format("video_pe_name" + "%03d" + ".mp4", 0));
        commandInfo.destFilePath = videoPartsPath.getAbsolutePath();

        final String[] command = new String[]{
                "-i", sourcemp4Path,
                "-i", overlayPath,
                "-filter_complex", "[1:v]format=argb,geq=r='r(X,Y)':a='1*alpha(X,Y)'[zork];[0:v][zork]overlay",
                "-vcodec", "libx264",
                videoPartsPath.getAbsolutePath()
        };
        // The frame total is taken from the base video, which sets the length of the overlaid
        // output.
        getFrameCount(sourcemp4Path, new EditCompleteCallback() {
            public void onComplete(Object result) {
                commandInfo.frames = (Integer) result;
                VideoEditor.this.execFFmpegBinary(commandInfo, command);
            }

            public void onCancel() {
            }
        });
    }
}
