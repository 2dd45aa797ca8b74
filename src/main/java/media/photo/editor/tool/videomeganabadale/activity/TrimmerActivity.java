/*
 * Lets the user cut a video down to a chosen range. The screen builds on VideoEditorActivity,
 * which supplies the player views, seekPosition, duration and the playback calls. This class adds
 * two buttons that copy the current seek position into startMs or endMs, a label showing the
 * range, and a Done step that sends the range to VideoEditor.trim. The caller gets the new file
 * path in the DESTURL extra, or RESULT_CANCELED from Cancel.
 */
package media.photo.editor.tool.videomeganabadale.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import life.knowledge4.videotrimmer.utils.TrimVideoUtils;
import life.knowledge4.videotrimmer.view.TimeLineView;

import media.photo.editor.tool.videomeganabadale.R;
import media.photo.editor.tool.videomeganabadale.utils.VideoEditor;
import media.photo.editor.tool.videomeganabadale.utils.VideoEditorProtocol;

/**
 * Keeps the part of EXTRA_VIDEO_PATH between the start and end points, which the Set start and
 * Set end buttons take from the current seek position. Done returns the trimmed file as DESTURL.
 */
public class TrimmerActivity extends VideoEditorActivity {

    Button setStartButton;
    Button setEndButton;
    TextView rangeView;
    /**
     * Range ends in milliseconds. endMs stays 0 until the first onVideoReady or a Set end tap, and
     * onVideoReady treats 0 as unset.
     */
    int startMs = 0;
    int endMs = 0;

    private void showRange() {
        rangeView.setText(TrimVideoUtils.stringForTime(startMs) + " - " + TrimVideoUtils.stringForTime(endMs));
    }

    private void onCancelClicked() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    private void onDoneClicked() {
        // Refuses empty or reversed ranges before any work starts; for example, start 5000 with
        // end 5000 is refused.
        if (endMs <= startMs) {
            Toast.makeText(this, "End must be after start", Toast.LENGTH_SHORT).show();
            return;
        }
        // trim takes seconds, given as the start point and the length: start 1500 ms and end 4000
        // ms become 1.5 and 2.5. The result handed to onComplete is cast to the output path
        // string.
        VideoEditor.getInstance(getApplicationContext()).trim(videoPath, startMs / 1000f, (endMs - startMs) / 1000f, new EditorProgressCallback(), new VideoEditorProtocol.EditCompleteCallback() {
            @Override
            public void onComplete(Object result) {
                Intent intent = new Intent();
                intent.putExtra("DESTURL", (String) result);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
    }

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
        setStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused first so the video stops on the frame whose position is
                // taken.
                if (isVideoPlaying()) {
                    pausePlayback();
                }
                startMs = seekPosition;
                showRange();
            }
        });
        setEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVideoPlaying()) {
                    pausePlayback();
                }
                endMs = seekPosition;
                showRange();
            }
        });
    }

    @Override
    protected void onVideoReady() {
        super.onVideoReady();
        // Reloads after a pause keep the points already set.
        if (endMs == 0) {
            // A first load sets the end to the full length, e.g. 12000 ms for a 12 s clip. An end
            // set to 0 by Set end is replaced the same way.
            endMs = duration;
        }
        showRange();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer);

        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra("EXTRA_VIDEO_PATH");
        }

        container = findViewById(R.id.videoContainer);
        textureView = findViewById(R.id.videoView);
        playButton = findViewById(R.id.btPlay);
        videoLayout = findViewById(R.id.videoLayout);
        cancelButton = findViewById(R.id.btCancel);
        doneButton = findViewById(R.id.btDone);
        timeLineView = findViewById(R.id.timeLineView);
        seekBar = findViewById(R.id.handlerTop);
        currentTimeView = findViewById(R.id.textTime);
        remainingTimeView = findViewById(R.id.textTimeRemaining);
        thumbView = findViewById(R.id.thumbPreview);
        setStartButton = findViewById(R.id.btSetStart);
        setEndButton = findViewById(R.id.btSetEnd);
        rangeView = findViewById(R.id.textTrimRange);

        // setupListeners attaches to the buttons found above, so every findViewById must come
        // first or these calls fail with a NullPointerException. The listeners are in place before
        // loadVideo runs.
        setupListeners();
        alignSeekBar();
        loadVideo(false);
    }
}
