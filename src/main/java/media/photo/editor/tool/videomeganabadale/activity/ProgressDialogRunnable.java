/*
 * Shows the activity's shared progress dialog with the given message, creating it on the first run
 * and reusing it after that. The activity and message fields must be set before run. The dialog
 * keeps the screen on and ignores outside touches, but back can still cancel it. A null
 * cancelListener is swapped for a listener that does nothing.
 */
package media.photo.editor.tool.videomeganabadale.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import media.photo.editor.tool.videomeganabadale.R;

class ProgressDialogRunnable implements Runnable {
    DialogInterface.OnCancelListener cancelListener;
    VideoMeGanaBadaleActivity activity;
    String message;

    ProgressDialogRunnable() {
    }

    public void run() {

        // The dialog is built once per activity and kept in the activity's field, so later runs
        // only change its message and listeners.
        if (activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialog(activity, R.style.AppCompatAlertDialogStyle);
        }
        activity.progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.progressDialog.setTitle(null);
        activity.progressDialog.setMessage(this.message);
        activity.progressDialog.show();
        activity.progressDialog.setCanceledOnTouchOutside(false);
        activity.progressDialog.setCancelable(true);
        if (this.cancelListener != null) {
            activity.progressDialog.setOnCancelListener(this.cancelListener);
        } else {
            // The reused dialog may still hold a cancel listener from an earlier run, so an empty
            // listener replaces it.
            activity.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialogInterface) {
                }
            });
        }
    }
}
