/*
 * Plays a video file on a TextureView through a MediaPlayer and keeps a 0–1000 seek bar, the
 * elapsed and remaining time labels and a timeline in step with playback. It also shows a progress
 * dialog while editing jobs run. A subclass assigns the view fields and videoPath, then calls
 * setupListeners, alignSeekBar and loadVideo. loadVideo waits 500 ms, creates the player, sizes
 * the view and rewinds to zero. While the video plays, MessageHandler polls every 15 ms and
 * notifyProgress passes the position through progressListeners to syncPosition. Pausing the
 * activity or losing the surface releases the player, and onResume builds it again.
 */
package media.photo.editor.tool.videomeganabadale.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import life.knowledge4.videotrimmer.interfaces.OnProgressVideoListener;
import life.knowledge4.videotrimmer.utils.TrimVideoUtils;
import life.knowledge4.videotrimmer.view.TimeLineView;

import media.photo.editor.tool.videomeganabadale.R;
import media.photo.editor.tool.videomeganabadale.utils.VideoEditor;
import media.photo.editor.tool.videomeganabadale.utils.VideoEditorProtocol;

/**
 * Implements the surface texture listener so that each surface callback points the current player
 * at the TextureView's surface.
 */
public class VideoEditorActivity extends FragmentActivity implements TextureView.SurfaceTextureListener {

    protected LinearLayout container;
    protected RelativeLayout videoLayout;
    protected TextureView textureView;
    protected ImageView thumbView;
    protected TextView currentTimeView, remainingTimeView;
    protected TimeLineView timeLineView;
    protected Button cancelButton, doneButton;
    private RelativeLayout.LayoutParams timelineParams;
    protected SeekBar seekBar;
    protected Button playButton;
    protected String videoPath;
    /**
     * Set by onPause so that onResume knows the player was released and must be reloaded;
     * loadVideo clears it.
     */
    boolean wasPaused = false;
    protected List<OnProgressVideoListener> progressListeners;
    /**
     * Null before the delayed creation in loadVideo and after releasePlayer, so every method
     * checks it before use.
     */
    protected MediaPlayer mediaPlayer;
    /**
     * Tracked apart from mediaPlayer.isPlaying(); isVideoPlaying needs both to be true.
     */
    protected boolean playing = false;
    /**
     * Length in milliseconds, 0 until the player is prepared; setSeekProgress does nothing while
     * it is 0.
     */
    protected int duration = 0;
    /**
     * Created lazily by showProgressDialog and set to null in onPause, so the next show builds a
     * new dialog.
     */
    protected ProgressDialog progressDialog;
    /**
     * Connects editing-job callbacks to the dialog: onStart shows it, onProgress sets its text on
     * the UI thread and shows it again if it was dismissed, and onFinish hides it.
     */
    public class EditorProgressCallback implements VideoEditorProtocol.EditProgressCallback {

        @Override
        public void onFinish(String result) {
            hideProgress();
        }

        @Override
        public void onProgress(final String statistics) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // When onPause has nulled the dialog, progress text is dropped instead of a
                    // new dialog being created.
                    if (progressDialog != null) {
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        progressDialog.setMessage(statistics);
                    }
                }
            });
        }

        @Override
        public void onStart(String message) {
            showProgress(message);
        }
    }
    //Msg Handler
    protected final MessageHandler messageHandler = new MessageHandler(this);

    /**
     * Holds the activity weakly so that queued delayed messages don't keep a finished activity in
     * memory. Each message pushes one progress update and posts another 15 ms later only while the
     * player is playing, so polling stops by itself after a pause or at the end of the video.
     */
    protected static class MessageHandler extends Handler {

        private final WeakReference<VideoEditorActivity> activityReference;

        MessageHandler(VideoEditorActivity activity) {
            activityReference = new WeakReference<VideoEditorActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            VideoEditorActivity activity = activityReference.get();
            // If the activity has been collected or the player released, the loop ends without
            // posting again.
            if (activity == null || activity.mediaPlayer == null) {
                return;
            }

            activity.notifyProgress(true);

            if (activity.mediaPlayer.isPlaying()) {
                sendEmptyMessageDelayed(0, 15);
            }
        }
    }

    /**
     * Last position sought to, or read at pause, in ms; frame extraction and the time labels after
     * a drag use it.
     */
    protected int seekPosition = 0;

    /**
     * Records seekPosition even when there is no player. A null listener leaves any listener
     * already installed in place.
     */
    protected void seekTo(int msec, MediaPlayer.OnSeekCompleteListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
            if (listener != null) {
                mediaPlayer.setOnSeekCompleteListener(listener);
            }
        }
        seekPosition = msec;
    }

    /**
     * Maps the bar's 0–1000 scale to ms, e.g. duration 90000 and value 250 give 22500. The long
     * cast keeps duration*value from overflowing int for long videos.
     */
    protected void seekFromUser(int value, boolean fromUser) {
        if (fromUser) {
            seekToPosition((int) (((long) duration * value) / 1000L));
        }
    }

    /**
     * Pauses, then seeks to the thumb's position; when the seek completes, the one-shot listener
     * removes itself.
     */
    protected void seekAfterTouch(SeekBar view){
        pausePlayback();
        seekTo((int) (((long) duration * view.getProgress()) / 1000L), new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                mediaPlayer.setOnSeekCompleteListener(null);
                notifyProgress(false);
            }
        });
    }

    protected void showProgress(String msg) {
        showProgressDialog(msg, null);
    }
    /**
     * Runs on the UI thread, so editor callbacks from other threads can call it. One dialog is
     * reused. Without a caller-supplied listener, cancelling the dialog cancels the running FFmpeg
     * command through VideoEditor.
     */
    protected void showProgressDialog(final String msg, final DialogInterface.OnCancelListener cancelListener) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(VideoEditorActivity.this, R.style.AppCompatAlertDialogStyle);
                }
                // Keeps the screen on while a job runs behind the dialog.
                progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                progressDialog.setTitle(null);
                progressDialog.setMessage(msg);
                progressDialog.show();
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener((cancelListener != null)
                        ? cancelListener
                        : new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            VideoEditor.getInstance(getApplicationContext()).cancelFFmpegCommand();
                        }
                    });
            }
        });
    }

    /**
     * Reached through the progress listener; does nothing until textureView has been assigned.
     */
    protected void syncPosition(int pos){
        if (textureView != null) {
            if (seekBar != null) {
                setSeekProgress(pos);
            }
            updateTimeLabels(pos);
        }
    }

    protected boolean isVideoPlaying(){
        return mediaPlayer != null && playing && mediaPlayer.isPlaying();
    }
    
    /**
     * Releases any current player, then creates a new one from videoPath after 500 ms. With
     * showPlayer true (a reload after resume or an edit), it attaches the existing surface and
     * sizes the view at once. With false (first load), sizing and thumbnails wait for the next
     * layout pass, so measured sizes exist first.
     */
    protected void loadVideo(final boolean showPlayer) {
        if ((textureView != null) && (videoLayout != null)) {
            wasPaused = false;
            releasePlayer();
            playing = false;
            
            // The Handler binds to the calling thread's looper; the callers here run on the UI
            // thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // A screen closed within the 500 ms makes no player that nothing releases
                    if (isFinishing()) {
                        return;
                    }
                    Uri uri = Uri.parse(videoPath);
                    // create returns null if the URI can't be opened; the screen then stays
                    // without a player.
                    mediaPlayer = MediaPlayer.create(VideoEditorActivity.this ,uri);
                    if (mediaPlayer != null) {
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // Removed at once so this setup runs only once per load.
                                mediaPlayer.setOnPreparedListener(null);
                                duration = mediaPlayer.getDuration();
                                resetTimeLabels();
                                if (showPlayer) {
                                    // The surface may not exist yet; the surface listener
                                    // registered below attaches it when it becomes available.
                                    SurfaceTexture surface = textureView.getSurfaceTexture();
                                    if (surface != null) {
                                        mediaPlayer.setSurface(new Surface(surface));
                                    }
                                    adjustVideoSize();
                                    if (timeLineView != null) {
                                        timeLineView.refreshThumbs(Uri.parse(videoPath));
                                    }
                                } else {
                                    videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            adjustVideoSize();
                                        }
                                    });
                                    videoLayout.requestLayout();
                                    if (timeLineView != null) {
                                        timeLineView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                            @Override
                                            public void onGlobalLayout() {
                                                timeLineView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                timeLineView.refreshThumbs(Uri.parse(videoPath));
                                            }
                                        });
                                        timeLineView.requestLayout();
                                    }
                                }
                                // onVideoReady is a hook (the base version extracts a still
                                // frame), followed by a rewind to 0.
                                onVideoReady();
                                resetPosition();
                                
                                playing = false;
                                
                                // Registered once; later surface callbacks attach whichever player
                                // is current.
                                if (textureView.getSurfaceTextureListener() == null) {
                                    textureView.setSurfaceTextureListener(VideoEditorActivity.this);
                                }
                            }
                        });
                    }
                }
            }, 500);
        }
    }

    /**
     * Shows 00:00 and the full duration as remaining, each set on the UI thread.
     */
    protected void resetTimeLabels(){
        if (currentTimeView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentTimeView.setText("00:00");
                }
            });
        }
        if (remainingTimeView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    remainingTimeView.setText("-" + TrimVideoUtils.stringForTime(duration));
                }
            });
        }
    }
    
    /**
     * Fits the video inside videoLayout keeping its aspect ratio. For example, a 1920x1080 video
     * (1.78) in a 1080x1440 frame (0.75) is wider, so it becomes 1080x607. A portrait video
     * narrower than the frame fills its height, e.g. 720x1280 in a 1440 high frame becomes 810 wide.
     */
    protected void adjustVideoSize() {
        if ((textureView != null) && (mediaPlayer != null)) {
            int canvasWidth = videoLayout.getMeasuredWidth();
            int canvasHeight = videoLayout.getMeasuredHeight();
            float frameAR = (float) canvasWidth / (float) canvasHeight;
            
            ViewGroup.LayoutParams lp = textureView.getLayoutParams();
            float videoAR = (float) mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight();
            
            if (videoAR >= 1) { // Landscape			
                if (videoAR > frameAR) {
                    // video is wider compared to main frame, stretch X-axis
                    lp.width = canvasWidth;
                    lp.height = (int) ((float) lp.width / videoAR);
                } else {
                    // video is narrower compared to main frame, stretch Y-axis
                    lp.width = (int) ((float) canvasHeight * videoAR);
                    lp.height = canvasHeight;
                }
            } else { //Portrait
                if (videoAR > frameAR) {
                    // video is wider compared to main frame, fit to frame width
                    lp.width = canvasWidth;
                    lp.height = (int) ((float) lp.width / videoAR);
                } else {
                    // video is narrower compared to main frame, expand Y-axis
                    lp.width = (int) ((float) canvasHeight * videoAR);
                    lp.height = canvasHeight;
                }
            }
            textureView.setLayoutParams(lp);
            videoLayout.requestLayout();
        }
    }
    
    protected void resetPosition() {
        setSeekProgress(0);
        seekToPosition(0);
    }

    /**
     * Converts ms to the 0–1000 bar scale, e.g. 30000 of 120000 gives 250. Skipped while duration
     * is 0, which avoids division by zero.
     */
    protected void setSeekProgress(int ms) {
        if (duration > 0 && seekBar != null) {
            long pos = 1000L * ms / duration;
            seekBar.setProgress((int) pos);
        }
    }
    
    protected void seekToPosition(int ms) {
        seekTo(ms, null);
    }

    /**
     * Acts only below Android M: it asks VideoEditor for the frame at seekPosition, shows it in
     * thumbView and hides the TextureView. startPlayback reverses this. On newer versions it does
     * nothing.
     */
    protected void extractCurrentFrame() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (thumbView != null) {
                VideoEditor.getInstance(getApplicationContext()).extractFrame(videoPath, seekPosition, new  VideoEditorProtocol.EditCompleteCallback(){
                    @Override
                    public void onCancel() {
                        
                    }
                    
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onComplete(Object result) {
                        if (result != null) {
                            // The result is used as the file path of the extracted image.
                            thumbView.setImageBitmap(BitmapFactory.decodeFile((String) result));
                            thumbView.setVisibility(View.VISIBLE);
                            textureView.setVisibility(View.GONE);
                        } else {
                            Log.e("CropActivity", "No frame found!");
                        }
                    }
                });
            }
        }
    }

    /**
     * Remaining time is duration minus ms, e.g. 15000 of 60000 shows "-" followed by the 45000 ms
     * time.
     */
    protected void updateTimeLabels(int ms) {
        if (currentTimeView != null) {
            currentTimeView.setText(TrimVideoUtils.stringForTime(ms));
        }
        if (remainingTimeView != null) {
            remainingTimeView.setText("-" + TrimVideoUtils.stringForTime(duration - ms));
        }
    }
    
    /**
     * Must run before playback starts, because progressListeners is created here and
     * notifyProgress iterates it.
     */
    protected void setupListeners() {

        // A fresh list on each call, holding one listener that forwards positions to syncPosition.
        progressListeners = new ArrayList<>();
        progressListeners.add(new OnProgressVideoListener() {
            @Override
            public void updateProgress(int time, int max, float scale) {
                syncPosition(time);
            }
        });
        
        if (container != null) {
            container.setClickable(true);
            container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    togglePlayback();
                }
            });
        }
        if (playButton != null) {
            playButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    togglePlayback();
                }
            });
        }
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    seekFromUser(progress, fromUser);
                    // progress*duration is computed in long before dividing by 1000 to get ms, so
                    // large values don't overflow.
                    long diff = (long) progress * duration;
                    updateTimeLabels((int) (diff / 1000L));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Pausing at the start of a drag stops the polling loop from moving the thumb
                    // under the finger.
                    pauseAndUpdate();
                    if (textureView != null) {
                        textureView.setBackground(null);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // seekTo sets seekPosition synchronously, so the labels show the target
                    // position before the seek completes.
                    seekAfterTouch(seekBar);
                    updateTimeLabels(seekPosition);
                    onSeekStopped();
                }
            });
        }
    }
    
    /**
     * Gives the seek bar negative side margins equal to the thumb's minimum width and clears the
     * timeline's margins.
     */
    protected void alignSeekBar(){
        if (seekBar != null) {
            int offset = seekBar.getThumb().getMinimumWidth();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();
            lp.setMargins(0 - offset, 0, 0 - offset ,0);
            seekBar.setLayoutParams(lp);
        }        
        if (timeLineView != null) {
            timelineParams = (RelativeLayout.LayoutParams) timeLineView.getLayoutParams();
            timelineParams.setMargins(0, 0, 0, 0);
            timeLineView.setLayoutParams(timelineParams);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen and still passes the item to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Releases the player and drops the dialog; wasPaused makes onResume reload the video.
     */
    @Override
    protected void onPause() {
        super.onPause();

        releasePlayer();
        
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        wasPaused = true;
    }
    
    @Override
    protected void onResume (){
        super.onResume();
        // Reloads only after a pause, so the first resume after onCreate doesn't start a second
        // load.
        if (wasPaused) {
            loadVideo(true);
        }
        wasPaused = false;
    }

    @Override
    public void onSurfaceTextureAvailable (SurfaceTexture surface, int width, int height) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(new Surface(surface));
        }
    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture. The player is released too
     * and needs loadVideo to come back.
     */
    @Override
    public boolean onSurfaceTextureDestroyed (SurfaceTexture surface) {
        releasePlayer();
        playing = false;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged (SurfaceTexture surface, int width, int height) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(new Surface(surface));
        }
    }

    /**
     * Called each time the texture receives a new frame; each call wraps the surface in a new
     * Surface for the player.
     */
    @Override
    public void onSurfaceTextureUpdated (SurfaceTexture surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(new Surface(surface));
        }
    }

    /**
     * Stops, detaches outputs, resets and releases, then nulls the field so every later check sees
     * no player. A second call finds null and only clears playing.
     */
    protected void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.setSurface(null);
            mediaPlayer.setDisplay(null);
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        mediaPlayer = null;
        playing = false;
    }

    @Override
    public void finish(){
        super.finish();
    }
    
    /**
     * Fades the button out over 500 ms; the visibility change takes effect at once.
     */
    @SuppressLint("WrongConstant")
    protected void hidePlayButton(){
        if (playButton != null) {
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(500);
            playButton.startAnimation(anim);
            playButton.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint("WrongConstant")
    protected void showPlayButton() {
        if (playButton != null) {
            playButton.setVisibility(View.VISIBLE);
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(500);
            playButton.startAnimation(anim);
        }
    }

    /**
     * Dismisses on the UI thread and keeps the instance for reuse; any exception from dismiss is
     * logged and swallowed.
     */
    protected void hideProgress() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    Log.e("VideoEditorActivity", "Error dismissing dialog: " + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Hook run once the player is prepared; subclasses extend it.
     */
    protected void onVideoReady() {
        extractCurrentFrame();
    }

    /**
     * Empty hook called after a seek-bar drag ends.
     */
    protected void onSeekStopped() {
    }

    protected void togglePlayback() {
        if (isVideoPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * Swaps the still thumbnail for the live TextureView, then starts the player. The polling loop
     * is started only when there is a seek bar to update.
     */
    @SuppressLint("WrongConstant")
    protected void startPlayback() {
        if ((textureView != null) && (mediaPlayer != null)) {
            Log.i("PlaybackSpeed", "Play");
            if (thumbView != null) {
                thumbView.setVisibility(View.GONE);
            }
            textureView.setVisibility(View.VISIBLE);
            textureView.setBackground(null);
            mediaPlayer.start();
            hidePlayButton();
            
            if (seekBar != null) {
                messageHandler.sendEmptyMessage(SHOW_PROGRESS);
            }
            
            playing = true;
        }
    }

    /**
     * Extracts a still frame on older versions, records the position, and pauses only if the
     * player is playing. The polling loop stops because the handler reposts only while the player
     * plays.
     */
    protected void pausePlayback() {
        if ((textureView != null) && (mediaPlayer != null)) {
            Log.i("PlaybackSpeed", "Pause");
            extractCurrentFrame();
            
            seekPosition = mediaPlayer.getCurrentPosition();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                messageHandler.removeMessages(SHOW_PROGRESS);
            }
            showPlayButton();
            playing = false;
        }
    }
    
    protected void pauseAndUpdate() {
        pausePlayback();
        notifyProgress(false);
    }
    
    /**
     * Progress is an integer percentage, e.g. 45500*100/90000 gives 50. Listeners are called only
     * when repeat is true, so a false call updates nothing.
     */
    protected void notifyProgress(boolean repeat) {
        if (mediaPlayer != null) {
            
            int position = mediaPlayer.getCurrentPosition();
            float progress = position * 100 / duration;
            
            if (repeat) {
                for (OnProgressVideoListener listener : progressListeners) {
                    listener.updateProgress(position, duration, progress);
                }
            }            
        }
    }
    
    /**
     * Message code used for the first poll message and for the removal in pausePlayback.
     */
    private final int SHOW_PROGRESS = 5354;
}
