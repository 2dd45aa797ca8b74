/*
 * Callback interfaces for video edits: completion or cancellation with a result object, start,
 * progress and finish reported as strings, and bitmap progress updates.
 */
package media.photo.editor.tool.videomeganabadale.utils;

import android.graphics.Bitmap;

public interface VideoEditorProtocol {
    interface EditCompleteCallback {
        void onComplete(Object uri);

        void onCancel();
    }

    interface EditProgressCallback {
        void onStart(String command);

        void onProgress(String progress);

        void onFinish(String command);
    }

    interface ImageProgressCallback {
        public void onProgress(Bitmap bitmap);
    }
}
