/*
 * Entry screen that lets the user pick a video from the gallery, sends its file path to
 * TrimmerActivity, and opens the trimmed result in VideoMeGanaBadaleActivity, while a second
 * button opens MyCreationActivity. onCreate wires both buttons and then asks for external storage
 * read access. The AppUtils folders are created only once that access is held, or at once below
 * Android 6.0. Results come back through onActivityResult by request code: 671 for the picker and
 * 4000 for the trimmer. The activity keeps the last trimmed file in videoPath and deletes it from
 * disk when a newer trimmed file arrives.
 */
package media.photo.editor.tool.videomeganabadale.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;

import media.photo.editor.tool.videomeganabadale.R;
import media.photo.editor.tool.videomeganabadale.utils.AppUtils;

public class MainActivity extends AppCompatActivity {
    TextView creationButton;
    /**
     * Request code for the storage permission; onRequestPermissionsResult acts only on results
     * that carry this value.
     */
    int permissionRequestCode;
    TextView startButton;
    /**
     * Becomes true once videoPath holds a trimmed file, so the next trimmer result deletes that
     * older file before replacing it.
     */
    private boolean shouldDeleteCurrentFile;
    protected String videoPath;

    /**
     * Looks up the "_data" column of the first row as a file path. The cursor is closed on success
     * and on failure, and a provider without that column, row or cursor gives null.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        // Declared outside the try so the catch block can still close it.
        Cursor cursor = null;
        try {
            String[] proj = {"_data"};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            String path = cursor.getString(columnIndex);
            if (cursor != null) {
                cursor.close();
            }
            return path;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * Creates each of the three AppUtils directories that does not yet exist, along with any
     * missing parent directories.
     */
    private void createAppFolders() {
        if (!AppUtils.APP_DIRECTORY.exists()) {
            AppUtils.APP_DIRECTORY.mkdirs();
        }
        if (!AppUtils.TEMP_AUDIO_DIRECTORY.exists()) {
            AppUtils.TEMP_AUDIO_DIRECTORY.mkdirs();
        }
        if (!AppUtils.TEMP_VIDED_DIRECTORY.exists()) {
            AppUtils.TEMP_VIDED_DIRECTORY.mkdirs();
        }
    }

    /**
     * Starting with shouldDeleteCurrentFile false means the first trimmer result finds no earlier
     * file to delete.
     */
    public MainActivity() {
        this.startButton = null;
        this.creationButton = null;
        this.shouldDeleteCurrentFile = false;
        this.permissionRequestCode = 1;
    }

    /**
     * On Android 6.0 and later, folders are created here only if read access is already granted.
     * Below that version the install-time grant is enough, so folders are created at once.
     */
    private void showPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the grant a request is made, and folder creation waits for its result.
            if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, this.permissionRequestCode);
                    return;
                }
                return;
            }
            createAppFolders();

            return;
        }
        createAppFolders();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String videoFile;
        super.onActivityResult(requestCode, resultCode, data);
        // The codes match the ones passed to startActivityForResult: 671 from the start button and
        // 4000 from the picker branch. Any other code, including 4013, is ignored.
        switch (requestCode) {
            case 671:
                // A cancelled pick does nothing.
                if (resultCode == RESULT_OK) {
                    // The content URI is turned into a filesystem path because the trimmer
                    // receives a path string; a URI that cannot be resolved ends the flow
                    // silently.
                    String selectedVideo = getRealPathFromUri(this, data.getData());
                    if (selectedVideo == null) {
                        return;
                    }
                    Log.e("Picker", "Returned image: " + selectedVideo);
                    Intent trimIntent = new Intent(this, TrimmerActivity.class);
                    trimIntent.putExtra("EXTRA_VIDEO_PATH", selectedVideo);
                    // Starting the trimmer for a result sends its output back into the 4000 case.
                    startActivityForResult(trimIntent, 4000);
                    return;
                }
                return;
            case 4000:
                // The trimmer returns its output path in the DESTURL extra; a missing intent or
                // extra is ignored.
                if (data != null && (videoFile = data.getStringExtra("DESTURL")) != null) {
                    Log.e("VideoPreview", "Returned file: " + videoFile);
                    if (!videoFile.contains("file://")) {
                        videoFile = "file://" + videoFile;
                    }
                    // Only the previous trimmer output is removed, never the gallery source, since
                    // videoPath is set here only from trimmer results.
                    if (this.shouldDeleteCurrentFile) {
                        File f = new File(this.videoPath.replace("file://", ""));
                        if (f.exists()) {
                            f.delete();
                        }
                    }
                    this.videoPath = videoFile;
                    this.shouldDeleteCurrentFile = true;
                    Intent videopreview = new Intent(this, VideoMeGanaBadaleActivity.class);
                    videopreview.putExtra("EXTRA_VIDEO_PATH", this.videoPath);
                    startActivity(videopreview);
                    return;
                }
                return;
            case 4013:
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hides the status bar so the layout fills the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        this.startButton = findViewById(R.id.start);
        this.creationButton = findViewById(R.id.creation);
        this.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK with a video MIME type lets a gallery app return a content URI,
                // which arrives in onActivityResult under code 671.
                Intent galleryIntent = new Intent("android.intent.action.PICK");
                galleryIntent.setType("video/*");
                MainActivity.this.startActivityForResult(Intent.createChooser(galleryIntent, "Please pick a video"), 671);
            }
        });
        this.creationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.startActivity(new Intent(MainActivity.this, MyCreationActivity.class));
            }
        });
        // Called after both buttons are wired, so the screen already works while the permission
        // dialog is pending.
        showPermission();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == this.permissionRequestCode) {
            // An interrupted request delivers empty results
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Folders are created here only after the request made in showPermission is
                // granted.
                createAppFolders();
                return;
            }
            // A denial asks again for as long as the permission is still missing, unless the user
            // chose not to be asked again.
            if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED && shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")) {
                requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, this.permissionRequestCode);
            }
        }
    }

}
