/*
 * Preview screen for the video named by the EXTRA_VIDEO_PATH extra. It can open the trimmer or the
 * text-adding screen, and it returns the current path as DESTURL with RESULT_OK on Done, or
 * RESULT_CANCELED on Cancel. Each edited result replaces videoPath and reloads the player. A file
 * produced by an earlier edit is deleted when a newer result replaces it, while the file passed in
 * at start is left alone.
 */
package media.photo.editor.tool.videomeganabadale.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import life.knowledge4.videotrimmer.view.TimeLineView;

import media.photo.editor.tool.videomeganabadale.R;

public class VideoPreviewActivity extends VideoEditorActivity {
    
    /**
     * False while videoPath is the caller's file and true once it points to an edit result, so
     * only edit outputs are deleted.
     */
    private boolean shouldDeleteCurrentFile;
    private TextView previewViewLabel;
    TextView trimButton;
    TextView addTextButton;
    private void onCancelClicked() {

        Intent intent = new Intent();
        this.setResult(RESULT_CANCELED, intent);

        finish();
    }

    private void onDoneClicked() {

        Intent intent = new Intent();
        intent.putExtra("DESTURL", videoPath);
        this.setResult(RESULT_OK, intent);

        finish();
    }
    /**
     * Request code 4000; the result is handled in onActivityResult.
     */
    private void startTrimActivity(String uri) {
        Intent intent = new Intent(this, TrimmerActivity.class);
        intent.putExtra("EXTRA_VIDEO_PATH", uri);
        startActivityForResult(intent, 4000);
    }
    private void startVideoPeNameActivity(String uri) {
        Intent intent = new Intent(this, VideoMeGanaBadaleActivity.class);
        intent.putExtra("EXTRA_VIDEO_PATH", uri);
        startActivityForResult(intent, 4002);
    }
    /**
     * doneButton and cancelButton must already be assigned, as onCreate does before calling this.
     */
    @Override
    protected void setupListeners() {
        super.setupListeners();

        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onDoneClicked();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onVideoReady() {
        super.onVideoReady();

        // Trimming is offered only for videos longer than 1000 ms; an 800 ms clip hides the
        // button.
        if (duration > 1000) {
            trimButton.setVisibility(View.VISIBLE);
        } else {
            trimButton.setVisibility(View.GONE);
        }

    }
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every listed code is handled the same way: any result that carries DESTURL replaces the
        // current video. This screen starts only 4000 and 4002.
        switch (requestCode) {
            case 4000:
            case 4001:
            case 4002:
            case 4003:
            case 4004:
            case 4005:
            case 4006:
            case 4007:
            case 4008:
            case 4011: {
                if (data != null) {
                    String resultUrl = data.getStringExtra("DESTURL");
                    if (resultUrl != null) {
                        Log.e("VideoPreview", "Returned file: " + resultUrl);
                        if (!resultUrl.contains("file://")) {
                            resultUrl = "file://" + resultUrl;
                        }

                        if (shouldDeleteCurrentFile) {
                            File file = new File(videoPath.replace("file://", ""));
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        videoPath = resultUrl;
                        shouldDeleteCurrentFile = true;
                        // Reloads with showPlayer true, so the existing surface is attached and
                        // the view is sized at once.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadVideo(true);
                            }
                        });
                    }
                }
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videopreview);

        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra("EXTRA_VIDEO_PATH");
        }
        shouldDeleteCurrentFile = false;

        container = findViewById(R.id.videoContainer);
        textureView = findViewById(R.id.videoView);
        playButton = findViewById(R.id.btPlay);
        videoLayout = findViewById(R.id.videoLayout);
        previewViewLabel = findViewById(R.id.previewViewLabel);
        cancelButton = findViewById(R.id.btCancel);
        doneButton = findViewById(R.id.btDone);
        timeLineView = findViewById(R.id.timeLineView);
        seekBar = findViewById(R.id.handlerTop);
        currentTimeView = findViewById(R.id.textTime);
        remainingTimeView = findViewById(R.id.textTimeRemaining);
        thumbView = findViewById(R.id.thumbPreview);
        trimButton = findViewById(R.id.trimvideo);
        addTextButton = findViewById(R.id.addtext);
    trimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTrimActivity(videoPath);
            }
        });
        addTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideoPeNameActivity(videoPath);
            }
        });

        // Must follow the findViewById calls because it reads the view fields. loadVideo(false)
        // comes last, once the listeners and layout are ready.
        setupListeners();

        alignSeekBar();

        loadVideo(false);

    }
}
