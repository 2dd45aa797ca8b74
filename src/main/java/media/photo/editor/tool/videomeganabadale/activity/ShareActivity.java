/*
 * Shows a finished video and lets the user either send it to another app or close the screen.
 * onCreate reads the file path from the launching intent, wires the two buttons and hands the path
 * to VideoControl.injectVideo for playback. shareVideo reuses the same path when Share is tapped.
 */
package media.photo.editor.tool.videomeganabadale.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import java.io.File;

import media.photo.editor.tool.videomeganabadale.R;
import media.photo.editor.tool.videomeganabadale.utils.VideoControl;

/**
 * Plays the saved video named by the extra "outputvideo" and shares it.
 */
public class ShareActivity extends AppCompatActivity {
    /**
     * Path of the video from the "outputvideo" extra. Both playback and sharing read it, and
     * onCreate sets it before either can run.
     */
    String videoPath;
    VideoView videoView;
    Button shareButton;
    Button homeButton;

    private void shareVideo() {
        Intent videoshare = new Intent("android.intent.action.SEND");
        videoshare.setType("video/*");
        videoshare.putExtra("android.intent.extra.TEXT", getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());
        videoshare.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(videoPath)));
        startActivity(Intent.createChooser(videoshare, "Share Video using"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        videoPath = getIntent().getStringExtra("outputvideo");
        videoView = findViewById(R.id.shareVideoView);
        shareButton = findViewById(R.id.btShare);
        homeButton = findViewById(R.id.btHome);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareVideo();
            }
        });
        // The editing screens have finished already, so closing this one returns to the home screen.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        VideoControl.injectVideo(this, videoView, videoPath);
    }
}
