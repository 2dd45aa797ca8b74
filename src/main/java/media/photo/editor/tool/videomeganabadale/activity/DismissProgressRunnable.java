/*
 * Closes the activity's shared progress dialog when run, if one exists. Any exception from the
 * dismiss is logged instead of thrown, and so is one from an unset activity field.
 */
package media.photo.editor.tool.videomeganabadale.activity;

import android.util.Log;

class DismissProgressRunnable implements Runnable {
    VideoMeGanaBadaleActivity activity;


    DismissProgressRunnable() {
    }

    public void run() {
        try {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
        } catch (Exception exception) {
            Log.e("VideoEditorActivity", "Error dismissing dialog: " + exception.getLocalizedMessage());
        }
    }
}
