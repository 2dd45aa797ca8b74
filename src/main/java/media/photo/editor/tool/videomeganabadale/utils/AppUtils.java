/*
 * Static helpers for the app's folders on external storage, file copying and deletion, PNG saving,
 * the theme accent color, and a video-thumbnail cache kept as JSON in the default
 * SharedPreferences. The static initializer computes the folder paths and creates the video and
 * audio temp folders when the class loads. cachedVideoThumbnails reads the cache and, through
 * verifyVideoThumbnails, drops and saves away entries whose directory is gone;
 * addCachedVideoThumbnail rewrites the whole map through setCachedVideoThumbnails. Deletions go
 * through the synchronized deleteFile, which adds the length of each item it tries to delete to
 * mDeleteFileCount.
 */
package media.photo.editor.tool.videomeganabadale.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import media.photo.editor.tool.videomeganabadale.R;

public class AppUtils {

    public static File mSdCard;
    public static String appName = "Video Me Gana Badale";
    /**
     * Running byte total added to by deleteFile; only the constructor resets it to zero.
     */
    public static long mDeleteFileCount;
    /**
     * Null until fetchAccentColor first resolves it, then reused by every later call.
     */
    private static Integer accentColor;
    public static String url;

    public static File APP_DIRECTORY;
    public static final File TEMP_VIDED_DIRECTORY;
    public static final File TEMP_AUDIO_DIRECTORY;
    public static final File TEMP_IMAGE_DIRECTORY;
    public static final File TEMP_DIRECTORY;

    static {
        // Runs once at class load, so the paths follow the external storage location at that
        // moment.
        mSdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        APP_DIRECTORY = new File(mSdCard, appName);
        TEMP_DIRECTORY = new File(APP_DIRECTORY, ".temp");
        TEMP_VIDED_DIRECTORY = new File(APP_DIRECTORY, ".temp_video");
        TEMP_AUDIO_DIRECTORY = new File(APP_DIRECTORY, ".temp_audio");
        TEMP_IMAGE_DIRECTORY = new File(APP_DIRECTORY, ".temp_image");
        // Only the video and audio temp folders are created here; the other two paths are just
        // computed.
        if (!TEMP_VIDED_DIRECTORY.exists()) {
            TEMP_VIDED_DIRECTORY.mkdirs();
        }
        if (!TEMP_AUDIO_DIRECTORY.exists()) {
            TEMP_AUDIO_DIRECTORY.mkdirs();
        }
    }

    public AppUtils() {
        mDeleteFileCount = 0L;
    }

    public static void addCachedVideoThumbnail(Context context, String videoPath, String thumbnailDirectory) {
        // Read-modify-write of the whole map, so two callers running at once can lose one of their
        // entries.
        HashMap<String, String> cachedVideoThumbnails = cachedVideoThumbnails(context);
        cachedVideoThumbnails.put(videoPath, thumbnailDirectory);
        setCachedVideoThumbnails(context, cachedVideoThumbnails);
    }

    public static HashMap<String, String> cachedVideoThumbnails(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString("videoThumbnailCache", null);
        if (json == null) {
            return new HashMap<>();
        }
        // Pruning may write the preferences again before the map is returned.
        return verifyVideoThumbnails(context, new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {
        }.getType()));
    }

    public static void copyFile(File source, File target) throws IOException {
        try (FileInputStream fileInputStream = new FileInputStream(source);
             FileOutputStream fileOutputStream = new FileOutputStream(target)) {
            byte[] buffer = new byte[1024];
            while (true) {
                int read = fileInputStream.read(buffer);
                // read returns -1 at end of stream, which ends the loop.
                if (read > 0) {
                    fileOutputStream.write(buffer, 0, read);
                } else {
                    fileInputStream.close();
                    fileOutputStream.close();
                    return;
                }
            }
        }
    }

    /**
     * Copies into a child of targetDirectory with the source's own name, so "/a/b" into "/c" gives
     * "/c/b". Errors are printed and swallowed, so a partial copy can remain.
     */
    public static void copyFileOrDirectory(String sourcePath, String targetDirectory) {
        try {
            File source = new File(sourcePath);
            // The target keeps the source's name, so copying "/a/b" into "/c" gives "/c/b".
            File target = new File(targetDirectory, source.getName());
            if (source.isDirectory()) {
                target.mkdirs();
                // list() can return null for an unreadable directory; the resulting exception is
                // caught below and stops the copy.
                for (String child : source.list()) {
                    copyFileOrDirectory(new File(source, child).getPath(), target.getPath());
                }
                return;
            }
            copyFile(source, target);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void deleteAudioTempDir() {
        File[] listFiles = TEMP_AUDIO_DIRECTORY.listFiles();
        if (listFiles == null) {
            return;
        }
        // Each top-level entry gets its own thread, but deleteFile is synchronized on the class,
        // so the deletions run one at a time; the method returns before they finish.
        for (final File file : listFiles) {
            new Thread() {
                public void run() {
                    AppUtils.deleteFile(file);
                }
            }.start();
        }
    }

    /**
     * Returns false for null, a missing file, or a failed delete; children are removed first
     * because File.delete fails on a non-empty directory.
     */
    public static synchronized boolean deleteFile(File file) {
        boolean deleted;
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                if (listFiles != null && listFiles.length > 0) {
                    for (File child : listFiles) {
                        deleteFile(child);
                    }
                }
            }
            // The length is added before deleting, so it is counted even if delete then fails.
            mDeleteFileCount += file.length();
            deleted = file.delete();
        } else {
            deleted = false;
        }
        if (deleted) {
            return true;
        }
        return false;
    }

    public static void deleteVideoTempDir() {
        File[] listFiles = TEMP_VIDED_DIRECTORY.listFiles();
        if (listFiles == null) {
            return;
        }
        for (final File file : listFiles) {
            new Thread() {
                public void run() {
                    AppUtils.deleteFile(file);
                }
            }.start();
        }
    }

    public static String exportFolderName(Activity activity) {
        // Falls back to appName when no folder name has been saved.
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("exportFolderName", appName);
    }


    public static int fetchAccentColor(Activity activity) {
        if (accentColor == null) {
            TypedValue typedValue = new TypedValue();
            // Resolves the accent color from this activity's theme only on the first call; later
            // activities get the cached value.
            activity.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
            accentColor = typedValue.data;
        }
        return accentColor;
    }

    public static String getCachedVideoThumbnailDirectory(Context context, String videoPath) {
        // Returns null for a video with no entry or whose thumbnail directory was just pruned.
        return cachedVideoThumbnails(context).get(videoPath);
    }

    /**
     * Returns the absolute path on success, or null if the file cannot be opened or compressing
     * fails or throws. PNG is lossless.
     */
    public static String saveBitmapToFile(Bitmap bitmap, File file) {
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        String path;
        try {
            path = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream) ? file.getAbsolutePath() : null;
        } catch (Throwable th) {
            th.printStackTrace();
            path = null;
        } finally {
            try {
                fileOutputStream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return path;
    }

    public static void setCachedVideoThumbnails(Context context, HashMap<String, String> videoThumbnails) {
        // apply writes in the background, so an immediate read in another process may not see it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("videoThumbnailCache", new Gson().toJson(videoThumbnails)).apply();
    }

    /**
     * Checks each value (the thumbnail directory), not the key (the video path); entries are
     * removed through the iterator so the loop can continue.
     */
    public static HashMap<String, String> verifyVideoThumbnails(Context context, HashMap<String, String> videoThumbnails) {
        Iterator<Map.Entry<String, String>> it = videoThumbnails.entrySet().iterator();
        boolean changed = false;
        while (it.hasNext()) {
            String path = it.next().getValue();
            if (!new File(path).exists()) {
                Log.v("AppUtils", path + " missing, removing");
                it.remove();
                changed = true;
            }
        }
        // Saves only when something was removed, so a clean read causes no write.
        if (changed) {
            setCachedVideoThumbnails(context, videoThumbnails);
        }
        return videoThumbnails;
    }

}
