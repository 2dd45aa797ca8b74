/*
 * Plays the video named by EXTRA_VIDEO_PATH on a TextureView with a seek bar, time labels and
 * timeline thumbnails, and lets the user replace its soundtrack with a track picked in
 * SongEditActivity. The pick comes back through onActivityResult, which reads the track from the
 * application's MusicData and starts an FFmpeg stream copy into a timestamped file, through
 * createvideo, execFFmpegBinary and ExecuteResponseHandler. On success the result is loaded into
 * the player, and hasOutput lets Save copy and share it. mediaPlayer is shared state: loadVideo
 * releases it and builds a new one after 500 ms, releasePlayer nulls it, and most player methods
 * check it for null. MessageHandler pushes playback progress every 15 ms while the player plays,
 * and interstitial ads from two networks are loaded in onCreate and reloaded after each is closed.
 */
package media.photo.editor.tool.videomeganabadale.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import life.knowledge4.videotrimmer.interfaces.OnProgressVideoListener;
import life.knowledge4.videotrimmer.utils.TrimVideoUtils;
import life.knowledge4.videotrimmer.view.TimeLineView;

import media.photo.editor.tool.videomeganabadale.R;
import media.photo.editor.tool.videomeganabadale.app.MyApplication;
import media.photo.editor.tool.videomeganabadale.model.MusicData;
import media.photo.editor.tool.videomeganabadale.utils.AppUtils;
import media.photo.editor.tool.videomeganabadale.utils.VideoControl;
import media.photo.editor.tool.videomeganabadale.utils.VideoEditor;
import media.photo.editor.tool.videomeganabadale.utils.VideoEditorProtocol;

import org.apache.commons.io.FilenameUtils;

public class VideoMeGanaBadaleActivity extends AppCompatActivity implements TextureView.SurfaceTextureListener {
    private static final String TAG = "hh";
    /**
     * Set in onPause and cleared by loadVideo and onResume. It tells onResume that the player was
     * released and the source video must be reloaded.
     */
    boolean wasPaused;
    Button addAudioButton;
    Button changeAudioButton;
    Button deleteAudioButton;
    TextView audioNameView;
    LinearLayout changeAudioLayout;
    FFmpeg ffmpeg;
    String[] ffmpegCommand;
    File outputFile;
    /**
     * True once an FFmpeg run has written a file with the new audio. It lets Save proceed and
     * makes onResume reload resultPath instead of videoPath. Deleting the audio clears it.
     */
    boolean hasOutput;
    /**
     * Copied from outputPath only in onSuccess, so a failed run leaves the path of the previous
     * good result in place.
     */
    String resultPath;
    String outputPath;
    private MyApplication application;
    /**
     * An indeterminate dialog that cannot be cancelled, shown while FFmpeg runs. onProgress
     * updates its message with a percentage, and both onSuccess and onFailure dismiss it.
     */
    protected ProgressDialog processingDialog;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private InterstitialAd interstitialAd;
    /**
     * Duration of the source video, read once in onCreate. It is the denominator of the FFmpeg
     * percentage and is kept apart from videoDuration, which belongs to whichever clip the player
     * loaded.
     */
    private long videodurationInMs;
    private RelativeLayout.LayoutParams layoutParams;
    protected TextureView videoView;
    protected MediaPlayer mediaPlayer;
    protected ImageView thumbPreview;
    protected LinearLayout videoContainer;
    protected RelativeLayout videoLayout;
    protected Button playButton;
    protected Button pauseButton;
    protected boolean playing = false;
    /**
     * Duration in ms of the clip now loaded, set in onPrepared. It stays 0 before that, and
     * setSeekBarProgress checks for that 0.
     */
    protected int videoDuration = 0;
    protected final MessageHandler messageHandler = new MessageHandler(this);
    /**
     * Last requested or paused position in ms. It is recorded even when there is no player, and it
     * is used for thumbnail extraction and for the label after a drag.
     */
    protected int seekPosition = 0;
    /**
     * Shared with ProgressDialogRunnable and DismissProgressRunnable. onPause dismisses it and
     * sets it to null, so the next show builds a new one.
     */
    protected ProgressDialog progressDialog;
    protected String videoPath;
    /**
     * Created in setupListeners, so notifyProgress(true) must not run before that.
     */
    protected List<OnProgressVideoListener> progressListeners;
    protected TextView labelView;
    protected Button cancelButton;
    protected Button saveButton;
    protected TextView currentTimeView;
    protected TextView remainingTimeView;
    protected TimeLineView timeLineView;
    /**
     * The code treats its progress as thousandths of videoDuration; for example 250 on a 60000 ms
     * clip means 15000 ms.
     */
    protected SeekBar seekBar;

    /**
     * Builds the output file path and the FFmpeg command, then starts the command.
     * processingDialog must already be showing, because the response handler is what dismisses it.
     */
    @SuppressLint("WrongConstant")
    private void createvideo() {


        MusicData musicData = application.getMusicData();
        File file = AppUtils.TEMP_VIDED_DIRECTORY;
        String absolutePath = file.getAbsolutePath();
        // Creates the temp directory tree if it is missing, so FFmpeg has a folder to write into.
        if (!file.exists()) {
            new File(absolutePath).mkdirs();
        }
        // The name is the source base name, a fixed tag and a timestamp to the second.
        // Locale.ENGLISH keeps the month abbreviation the same on every device. Two runs in the
        // same second give the same name, and the -y flag then overwrites the earlier file.
        String fileName = FilenameUtils.getBaseName(videoPath) +
                "_by_Video Me Gana Badale_" +
                new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date()) +
                ".mp4";

        outputFile = new File(absolutePath, fileName);
        outputFile.renameTo(outputFile);
        outputPath = outputFile.getAbsolutePath();
        MediaScannerConnection.scanFile(this, new String[]{outputFile.getPath()}, new String[]{outputPath}, null);

        // Replace the video's audio stream with the selected track, copying streams without re-encoding
        ffmpegCommand = new String[]{
                "-y",
                "-i", videoPath,
                "-i", musicData.track_data,
                "-map", "0:v",
                "-map", "1:a",
                "-c", "copy",
                "-shortest",
                outputPath
        };
        if (ffmpegCommand.length != 0) {
            execFFmpegBinary(ffmpegCommand);

        } else {

            Toast.makeText(this, "You cannot execute empty command", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Hands the command to the FFmpeg wrapper with a handler that reports progress and the result.
     * If a command is already running, this call does nothing.
     */
    private void execFFmpegBinary(String[] command) {

        try {
            ffmpeg.execute(command, new ExecuteResponseHandler(command));
        } catch (FFmpegCommandAlreadyRunningException e) {
        }
    }

    /**
     * Creates the AdMob interstitial with its unit id from resources. Closing a shown ad starts
     * loading the next one, so showAdmobIntrestitial can find a loaded ad later.
     */
    private void initAdmobInterstitial(Context context) {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Loads the next ad as soon as this one is closed, because an interstitial can be
                // shown only once.
                loadAdmobInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * Creates the Facebook interstitial with its placement id from resources. Dismissing a shown
     * ad reloads it, the same way the AdMob listener does.
     */
    private void initFBInterstitial(Context context) {
        interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                loadFBInterstitial();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

    }

    /**
     * Does nothing until initAdmobInterstitial has created the ad.
     */
    private void loadAdmobInterstitial() {
        if (mInterstitialAd != null)
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Does nothing until initFBInterstitial has created the ad.
     */
    private void loadFBInterstitial() {
        if (interstitialAd != null)
            interstitialAd.loadAd();
    }

    /**
     * Loads the FFmpeg binary asynchronously. A device that cannot run it gets the Not Supported
     * dialog, either from the exception here or from LoadResponseHandler.onFailure, and the
     * dialog's OK button finishes the activity.
     */
    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new LoadResponseHandler());
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }

    private void onCancelClicked() {
        // There is no player while the clip cannot be opened or is being reloaded
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        playing = false;
        finish();
    }

    /**
     * Acts only after a successful FFmpeg run. It releases the player, copies resultPath into the
     * app directory and opens ShareActivity with the path under the extra outputvideo. Then it
     * shows a Facebook interstitial if one is loaded and finishes this screen.
     */
    private void onSaveClicked() {
        if (hasOutput) {
            cancelButton.setEnabled(false);
            releasePlayer();
            // Appending an empty string turns the directory value into its path string for the
            // copy call.
            AppUtils.copyFileOrDirectory(resultPath, AppUtils.APP_DIRECTORY + "");
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("outputvideo", resultPath);
            startActivity(intent);
            showFBInterstitial();
            finish();

        } else {
            Toast.makeText(this, "First change with audio in video", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the ad only when one has finished loading; otherwise nothing happens.
     */
    private void showAdmobIntrestitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside touches, so its OK button, which finishes
     * the activity, is the only way out.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Not Supported").setMessage("Device Not Supported").setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                VideoMeGanaBadaleActivity.this.finish();
            }
        }).create().show();
    }

    /**
     * Seeks the player if one exists and records msec either way. A later thumbnail or time label
     * then uses the same position. A listener passed in stays on the player until it removes
     * itself.
     */
    protected void seekTo(int msec, MediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.seekTo(msec);
            if (onSeekCompleteListener != null) {
                this.mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
            }
        }
        this.seekPosition = msec;
    }

    /**
     * Only drags by the user seek the player. For example, progress 500 with videoDuration 8000
     * gives 8000 * 500 / 1000 = 4000 ms. The long cast stops the product from overflowing an int
     * for clips longer than about 35 minutes.
     */
    protected void seekByProgress(int progress, boolean fromUser) {
        if (fromUser) {
            seekWithoutCallback((int) ((long) this.videoDuration * progress / 1000L));
        }
    }

    /**
     * Seeks to the bar's position. When the seek completes, the listener removes itself and calls
     * notifyProgress(false), which reads the position but notifies no listener.
     */
    protected void seekToProgress(SeekBar seekBar) {
        seekTo((int) ((long) this.videoDuration * seekBar.getProgress() / 1000L), new MediaPlayer.OnSeekCompleteListener() {
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                mediaPlayer.setOnSeekCompleteListener(null);
                VideoMeGanaBadaleActivity.this.notifyProgress(false);
            }
        });
    }

    /**
     * Replaces the current player with one for path after a 500 ms delay. attachSurface true means
     * the TextureView already has a surface, so it is attached and sized right away. False, used
     * for the first load from onCreate, waits for layout passes before sizing the view and drawing
     * timeline thumbnails. The surface then arrives through onSurfaceTextureAvailable once this
     * activity is the listener.
     */
    protected void loadVideo(final boolean attachSurface, final String path) {

        // The views are bound in onCreate, and without them there is nothing to play into or size.
        if (videoView == null || videoLayout == null) {
            return;
        }
        // Clears wasPaused so onResume does not load a second time. It also frees the old player
        // before the delayed one is built, so two players never exist together.
        wasPaused = false;
        releasePlayer();
        playing = false;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // A screen closed within the 500 ms makes no player that nothing releases
                if (isFinishing()) {
                    return;
                }
                Uri uri = Uri.parse(path);
                // Returns null when the path cannot be opened. mediaPlayer then stays null, and
                // playback and seeking do nothing.
                mediaPlayer = MediaPlayer.create(VideoMeGanaBadaleActivity.this, uri);
                if (mediaPlayer == null) {
                    return;
                }
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer player) {
                        // Removing the listener makes this setup run only once for this player.
                        mediaPlayer.setOnPreparedListener(null);
                        videoDuration = mediaPlayer.getDuration();
                        resetTimeLabels();
                        if (attachSurface) {
                            SurfaceTexture surfaceTexture = videoView.getSurfaceTexture();
                            // With no surface yet, onSurfaceTextureAvailable attaches it later.
                            if (surfaceTexture != null) {
                                mediaPlayer.setSurface(new Surface(surfaceTexture));
                            }
                            resizeVideoView();
                            if (timeLineView != null) {
                                timeLineView.refreshThumbs(Uri.parse(path));
                            }
                        } else {
                            // Measured sizes are not ready yet, so sizing waits for the next
                            // layout pass. The listener removes itself so it runs only once.
                            videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                public void onGlobalLayout() {
                                    videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    resizeVideoView();
                                }
                            });
                            videoLayout.requestLayout();
                            if (timeLineView != null) {
                                timeLineView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    public void onGlobalLayout() {
                                        timeLineView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        timeLineView.refreshThumbs(Uri.parse(path));
                                    }
                                });
                                timeLineView.requestLayout();
                            }
                        }
                        // Each load starts paused at 0 with the bar at 0, and before Android M a
                        // still frame is shown.
                        showThumbnail();
                        resetProgress();
                        playing = false;
                        // Registers the activity only once; later loads keep the same listener.
                        if (videoView.getSurfaceTextureListener() == null) {
                            videoView.setSurfaceTextureListener(VideoMeGanaBadaleActivity.this);
                        }
                    }
                });
            }
        }, 500);
    }

    /**
     * The target of the only progress listener. It moves the bar, when there is one, and the
     * labels to the player's time.
     */
    protected void updatePosition(int ms) {
        if (this.videoView != null) {
            if (this.seekBar != null) {
                setSeekBarProgress(ms);
            }
            updateTimeLabels(ms);
        }
    }

    /**
     * Reads the player position and, if asked, passes it to every listener. The percentage uses
     * integer division before it is stored as a float, so 3500 of 7000 gives 50 and 3499 of 7000
     * gives 49. videoDuration must not be 0 here, or the division throws.
     */
    protected void notifyProgress(boolean notifyListeners) {
        if (this.mediaPlayer != null) {
            int currentPosition = this.mediaPlayer.getCurrentPosition();
            float percent = currentPosition * 100 / this.videoDuration;
            if (notifyListeners) {
                for (OnProgressVideoListener listener : this.progressListeners) {
                    listener.updateProgress(currentPosition, this.videoDuration, percent);
                }
            }
        }
    }

    /**
     * Wires every control. It must run after onCreate binds the views, because the add, change and
     * delete buttons are used without null checks.
     */
    protected void setupListeners() {
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onSaveClicked();
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onCancelClicked();
            }
        });
        // The single listener forwards player time to updatePosition.
        this.progressListeners = new ArrayList<>();
        this.progressListeners.add(new OnProgressVideoListener() {
            public void updateProgress(int time, int max, float scale) {
                updatePosition(time);
            }
        });
        if (this.videoContainer != null) {
            this.videoContainer.setClickable(true);
            this.videoContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    togglePlayback();
                }
            });
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    togglePlayback();
                }
            });
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    togglePlayback();
                }
            });
        }
        if (this.seekBar != null) {
            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    seekByProgress(progress, fromUser);
                    updateTimeLabels((int) (videoDuration * progress / 1000L));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Clearing the TextureView background while dragging lets the video frames
                    // show through.
                    refreshPosition();
                    if (videoView != null) {
                        videoView.setBackground(null);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // seekTo stores seekPosition before the seek completes, so the label already
                    // shows the target time.
                    seekToProgress(seekBar);
                    updateTimeLabels(seekPosition);
                    onSeekEnd();
                }
            });
        }
        // Opens the song picker with request code 101, which onActivityResult handles, and shows
        // an AdMob interstitial if one is loaded.
        addAudioButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                addAudioButton.setVisibility(View.VISIBLE);
                changeAudioLayout.setVisibility(View.GONE);
                startActivityForResult(new Intent(VideoMeGanaBadaleActivity.this, SongEditActivity.class), 101);
                showAdmobIntrestitial();
            }
        });
        // Same picker request as the add button, without an ad, showing the change layout instead
        // of the add button.
        changeAudioButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                addAudioButton.setVisibility(View.GONE);
                changeAudioLayout.setVisibility(View.VISIBLE);
                startActivityForResult(new Intent(VideoMeGanaBadaleActivity.this, SongEditActivity.class), 101);
            }
        });
        // Clears the track name, then on a worker thread deletes temp.mp3 from the temp audio
        // directory. It stores a MusicData titled temp that points at that path in the
        // application, then reloads the source video on the UI thread and clears hasOutput so Save
        // is refused.
        deleteAudioButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                addAudioButton.setVisibility(View.VISIBLE);
                changeAudioLayout.setVisibility(View.GONE);
                audioNameView.setText("");

                new Thread() {
                    public void run() {
                        try {
                            AppUtils.TEMP_AUDIO_DIRECTORY.mkdirs();

                            File file = new File(AppUtils.TEMP_AUDIO_DIRECTORY, "temp.mp3");
                            if (file.exists()) {
                                AppUtils.deleteFile(file);
                            }

                            MediaPlayer mediaPlayer = new MediaPlayer();
                            try {
                                mediaPlayer.setDataSource(file.getAbsolutePath());
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mediaPlayer.prepare();
                            } catch (Exception e) {
                                // temp.mp3 was just deleted, so the track stays empty
                            }

                            final MusicData musicData = new MusicData();
                            musicData.track_data = file.getAbsolutePath();
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mediaPlayer) {
                                    musicData.track_duration = mediaPlayer.getDuration();
                                    mediaPlayer.stop();
                                }
                            });

                            musicData.track_Title = "temp";
                            application.setMusicData(musicData);
                            mediaPlayer.release();
                        } catch (Exception e) {
                        }
                        // This runs after the try block even when the file work threw, so the
                        // screen always goes back to the original video.
                        runOnUiThread(new Runnable() {
                            public void run() {

                                loadVideo(true, videoPath);
                                hasOutput = false;
                            }
                        });
                    }
                }.start();


            }
        });

    }

    /**
     * Turns ms into thousandths of the duration; for example, 15000 of 60000 gives 250. It is
     * skipped while videoDuration is 0, to avoid dividing by zero.
     */
    protected void setSeekBarProgress(int ms) {
        if (this.videoDuration > 0 && this.seekBar != null) {
            this.seekBar.setProgress((int) (1000L * ms / this.videoDuration));
        }
    }

    /**
     * Negative margins the size of the thumb's width let the seek bar reach one thumb width past
     * each edge. The timeline's margins are set to zero.
     */
    protected void adjustMargins() {
        if (this.seekBar != null) {
            int minimumWidth = this.seekBar.getThumb().getMinimumWidth();
            RelativeLayout.LayoutParams seekBarParams = (RelativeLayout.LayoutParams) this.seekBar.getLayoutParams();
            seekBarParams.setMargins(0 - minimumWidth, 0, 0 - minimumWidth, 0);
            this.seekBar.setLayoutParams(seekBarParams);
        }
        if (this.timeLineView != null) {
            this.layoutParams = (RelativeLayout.LayoutParams) this.timeLineView.getLayoutParams();
            this.layoutParams.setMargins(0, 0, 0, 0);
            this.timeLineView.setLayoutParams(this.layoutParams);
        }
    }

    protected void seekWithoutCallback(int ms) {
        seekTo(ms, null);
    }

    /**
     * Remaining time is videoDuration minus ms; for example, 15000 on a 60000 ms clip shows 15000
     * elapsed and 45000 remaining, both formatted by TrimVideoUtils.
     */
    protected void updateTimeLabels(int ms) {
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(TrimVideoUtils.stringForTime(ms));
        }
        if (this.remainingTimeView != null) {
            this.remainingTimeView.setText(TrimVideoUtils.stringForTime(this.videoDuration - ms));
        }
    }

    /**
     * The flag and the player's own state must both say playing, so a clip that reached its end
     * counts as stopped.
     */
    protected boolean isVideoPlaying() {
        return this.mediaPlayer != null && this.playing && this.mediaPlayer.isPlaying();
    }

    /**
     * Moves the bar to 0 and seeks the player to 0 without a completion callback.
     */
    protected void resetProgress() {
        setSeekBarProgress(0);
        seekWithoutCallback(0);
    }

    public void finish() {
        super.finish();
    }

    /**
     * Only below Android M is a still frame at seekPosition extracted and shown in place of the
     * TextureView. On newer versions this does nothing.
     */
    protected void showThumbnail() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && this.thumbPreview != null) {
            VideoEditor.getInstance(getApplicationContext()).extractFrame(this.videoPath, this.seekPosition, new VideoEditorProtocol.EditCompleteCallback() {
                public void onCancel() {
                }

                @SuppressLint("WrongConstant")
                public void onComplete(Object result) {
                    // The callback result is the path of the extracted frame image. On success the
                    // frame takes the TextureView's place until startPlayback hides it.
                    if (result != null) {
                        thumbPreview.setImageBitmap(BitmapFactory.decodeFile((String) result));
                        thumbPreview.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);
                        return;
                    }
                    Log.e("CropActivity", "No frame found!");
                }
            });
        }
    }

    protected void refreshThumbnail() {
        showThumbnail();
    }

    protected void onSeekEnd() {
    }


    /**
     * Stops, detaches and releases the player, then sets it to null and clears playing. With no
     * player it only resets those two fields. Every reload and pause goes through here, so an old
     * player is never left running.
     */
    protected void releasePlayer() {
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
            this.mediaPlayer.setSurface(null);
            this.mediaPlayer.setDisplay(null);
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
        }
        this.mediaPlayer = null;
        this.playing = false;
    }

    /**
     * Posted to the UI thread, so it can be called from any thread. It shows 00:00 and the full
     * duration.
     */
    protected void resetTimeLabels() {
        if (this.currentTimeView != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    currentTimeView.setText("00:00");
                }
            });
        }
        if (this.remainingTimeView != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    remainingTimeView.setText(TrimVideoUtils.stringForTime(videoDuration));
                }
            });
        }
    }

    /**
     * Fits the video inside the layout while keeping its aspect ratio. For a 1080x1920 frame
     * (ratio 0.5625) and a 1920x1080 video (ratio 1.78), the video is wider, so the view becomes
     * 1080x607. For a 1080x1920 video (ratio 0.5625) in a 1080x1600 frame (ratio 0.675), it
     * becomes 900x1600.
     */
    protected void resizeVideoView() {
        if (this.videoView != null) {
            if (this.mediaPlayer != null) {
                int measuredWidth = this.videoLayout.getMeasuredWidth();
                int measuredHeight = this.videoLayout.getMeasuredHeight();
                float frameRatio = (float) measuredWidth / measuredHeight;
                ViewGroup.LayoutParams viewParams = this.videoView.getLayoutParams();
                float videoRatio = ((float) this.mediaPlayer.getVideoWidth()) / ((float) this.mediaPlayer.getVideoHeight());
                if (videoRatio >= 1.0f || videoRatio > frameRatio) {
                    if (videoRatio > frameRatio) {
                        viewParams.width = measuredWidth;
                        viewParams.height = (int) (((float) measuredWidth) / videoRatio);
                    } else {
                        viewParams.width = (int) (((float) measuredHeight) * videoRatio);
                        viewParams.height = measuredHeight;
                    }
                } else {
                    viewParams.width = (int) (((float) measuredHeight) * videoRatio);
                    viewParams.height = measuredHeight;
                }
                this.videoView.setLayoutParams(viewParams);
                this.videoLayout.requestLayout();
            }
        }
    }

    /**
     * Swaps the buttons, then fades the play button out over 200 ms. pauseButton must exist
     * whenever playButton does.
     */
    @SuppressLint("WrongConstant")
    protected void showPauseButton() {
        if (this.playButton != null) {
            this.playButton.setVisibility(View.GONE);
            this.pauseButton.setVisibility(View.VISIBLE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(200);
            this.playButton.startAnimation(alphaAnimation);
        }
    }

    /**
     * Swaps the buttons back and fades the play button in over 200 ms.
     */
    @SuppressLint("WrongConstant")
    protected void showPlayButton() {
        if (this.playButton != null) {
            this.playButton.setVisibility(View.VISIBLE);
            this.pauseButton.setVisibility(View.GONE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(200);
            this.playButton.startAnimation(alphaAnimation);
        }
    }

    /**
     * Uses isVideoPlaying, so a player that has reached its end starts again instead of pausing.
     */
    protected void togglePlayback() {
        if (isVideoPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled picks leave the current audio and output unchanged.
        if (resultCode == RESULT_OK) {
            // Only the song picker's request code 101 is handled.
            if (requestCode != 101) {
                return;
            }
            final MusicData musicData = application.getMusicData();
            MyApplication.isFromSdCardAudio = true;
            audioNameView.setText("");
            Log.i("hr", "onActivityResult: " + application.getMusicData().track_displayName);
            audioNameView.setText(application.getMusicData().track_displayName);
            addAudioButton.setVisibility(View.GONE);
            changeAudioLayout.setVisibility(View.VISIBLE);

            // A track with no data path is turned away with a toast. Otherwise the dialog is shown
            // before createvideo, because the FFmpeg handlers dismiss it.
            if (musicData.track_data != null) {
                processingDialog.show();
                createvideo();

            } else {
                Toast.makeText(getApplicationContext(), "Select Audio First", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The order matters here. Ads and the FFmpeg binary start loading first, then the video path
     * and its duration are read from the intent. The views are bound before setupListeners and
     * loadVideo, which both use them.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_me_gana_badale);
        initAdmobInterstitial(this);
        loadAdmobInterstitial();
        initFBInterstitial(this);
        loadFBInterstitial();
        application = MyApplication.getInstance();
        ffmpeg = FFmpeg.getInstance(this);
        loadFFMpegBinary();
        Intent intent = getIntent();
        if (intent != null) {
            this.videoPath = intent.getStringExtra("EXTRA_VIDEO_PATH");
            videodurationInMs = VideoControl.getDuration(this, Uri.parse(videoPath));
        }
        processingDialog = new ProgressDialog(this);
        processingDialog.setIndeterminate(true);
        processingDialog.setCanceledOnTouchOutside(false);
        processingDialog.setCancelable(false);
        processingDialog.setTitle(null);
        this.videoContainer = findViewById(R.id.videoContainerRotate);
        this.videoView = findViewById(R.id.videoViewRotate);
        this.playButton = findViewById(R.id.btPlayRotate);
        this.pauseButton = findViewById(R.id.btPauseRotate);
        this.videoLayout = findViewById(R.id.videoLayoutRotate);
        this.labelView = findViewById(R.id.rotateViewLabel);
        this.thumbPreview = findViewById(R.id.thumbPreview);
        this.cancelButton = findViewById(R.id.btRotateCancel);
        this.saveButton = findViewById(R.id.btRotateSave);
        this.timeLineView = findViewById(R.id.timeLineViewRotate);
        this.seekBar = findViewById(R.id.handlerTopRotate);
        this.currentTimeView = findViewById(R.id.textTimeRotate);
        this.remainingTimeView = findViewById(R.id.textTimeRemainingRotate);


        addAudioButton = findViewById(R.id.addaudio);
        changeAudioButton = findViewById(R.id.changeaudio);
        deleteAudioButton = findViewById(R.id.deleteaudio);
        audioNameView = findViewById(R.id.audioname);
        changeAudioLayout = findViewById(R.id.ll_changeaudio);

        setupListeners();
        adjustMargins();
        loadVideo(false, this.videoPath);
        // Returning false leaves touches to the child views and the container's click listener.
        this.videoLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The home arrow finishes the screen, and then the event still goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Releases the player so nothing plays in the background. It dismisses and drops the shared
     * progress dialog, and marks wasPaused so onResume builds a new player.
     */
    protected void onPause() {
        super.onPause();
        releasePlayer();
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        this.wasPaused = true;
    }

    /**
     * With a result, it reloads the output file. Otherwise it reloads the source only if onPause
     * released it, which skips the first resume after onCreate, whose own loadVideo is already
     * pending.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (hasOutput) {
            loadVideo(true, resultPath);
            hasOutput = true;
        } else {
            if (wasPaused) {
                loadVideo(true, videoPath);

            }
            wasPaused = false;
        }

    }

    /**
     * Attaches the new surface to the player that is already loaded.
     */
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setSurface(new Surface(surfaceTexture));
        }
    }

    /**
     * Drops the player along with the surface. Returning true lets the TextureView release the
     * SurfaceTexture itself.
     */
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        releasePlayer();
        this.playing = false;
        return true;
    }

    /**
     * Reattaches the surface after a size change.
     */
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setSurface(new Surface(surfaceTexture));
        }
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setSurface(new Surface(surfaceTexture));
        }
    }

    /**
     * Hides the still frame, shows the TextureView and starts the player with the pause button
     * showing. It starts progress polling only when there is a seek bar to move.
     */
    @SuppressLint("WrongConstant")
    protected void startPlayback() {
        if (this.videoView != null && this.mediaPlayer != null) {
            Log.i("PlaybackSpeed", "Play");
            if (this.thumbPreview != null) {
                this.thumbPreview.setVisibility(View.GONE);
            }
            this.videoView.setVisibility(View.VISIBLE);
            this.videoView.setBackground(null);
            this.mediaPlayer.start();
            showPauseButton();
            if (this.seekBar != null) {
                // Starts the MessageHandler loop, which keeps posting itself again while the
                // player plays.
                this.messageHandler.sendEmptyMessage(5354);
            }
            this.playing = true;
        }
    }

    /**
     * Before Android M it shows a still frame, then records the current position, pauses and stops
     * pending progress messages, and swaps to the play button.
     */
    protected void pausePlayback() {
        if (this.videoView != null && this.mediaPlayer != null) {
            Log.i("PlaybackSpeed", "Pause");
            refreshThumbnail();
            this.seekPosition = this.mediaPlayer.getCurrentPosition();
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.pause();
                this.messageHandler.removeMessages(5354);
            }
            showPlayButton();
            this.playing = false;
        }
    }

    protected void refreshPosition() {
        notifyProgress(false);
    }

    /**
     * Shows the Facebook ad only when one has finished loading; otherwise nothing happens.
     */
    public void showFBInterstitial() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }


    /**
     * Receives the callbacks of one FFmpeg run. Both success and failure dismiss processingDialog,
     * and failure tells the user the save failed.
     */
    class ExecuteResponseHandler extends ExecuteBinaryResponseHandler {
        final String[] command;

        ExecuteResponseHandler(String[] command) {
            this.command = command;
        }

        @SuppressLint("WrongConstant")
        public void onFailure(String output) {
            Log.e("hh", "Failure command : ffmpeg " + output);
            processingDialog.dismiss();
            Toast.makeText(VideoMeGanaBadaleActivity.this,"Failed to save Video",Toast.LENGTH_SHORT).show();

        }

        public void onFinish() {
            Log.d("hh", "Finished command : ffmpeg " + this.command);
        }

        public void onProgress(String line) {
            Log.e("hh", "Progress command : ffmpeg " + line);
            if (line.contains("time=")) {
                // Takes the 11 characters after the last time=, the FFmpeg timestamp, and converts
                // it to ms. The percentage is then taken against the source duration; for example,
                // 15000 of 60000 ms shows 25%.
                long progressMs = VideoControl.progressDurationInMs(line.substring(line.lastIndexOf("time=") + 5, line.lastIndexOf("time=") + 16));
                processingDialog.setMessage("Please wait... " + ((int) ((((double) progressMs) / ((double) videodurationInMs)) * 100.0d)) + "%");
            }
        }

        public void onStart() {
            Log.d("hh", "Started command : ffmpeg " + this.command);
        }

        /**
         * Deletes the temp audio, makes outputPath the current result and loads it into the player
         * with the surface attached. Setting hasOutput lets Save proceed and makes onResume reload
         * the output.
         */
        public void onSuccess(String output) {
            Log.e(TAG, "Succes " + output);
            processingDialog.dismiss();
            AppUtils.deleteAudioTempDir();
            resultPath = outputPath;
            loadVideo(true, resultPath);
            hasOutput = true;
        }
    }

    /**
     * Only a failure is handled: the device cannot run the binary, so the Not Supported dialog is
     * shown.
     */
    class LoadResponseHandler extends LoadBinaryResponseHandler {
        LoadResponseHandler() {
        }

        public void onFailure() {
            showUnsupportedExceptionDialog();
        }
    }

    /**
     * Holds the activity through a weak reference, so messages still waiting do not keep a
     * finished activity alive. Each message tells the progress listeners the current position and
     * posts itself again after 15 ms while the player plays. Once playback pauses or ends, the
     * loop stops.
     */
    protected static class MessageHandler extends Handler {
        private final WeakReference<VideoMeGanaBadaleActivity> activityReference;

        MessageHandler(VideoMeGanaBadaleActivity activity) {
            this.activityReference = new WeakReference<>(activity);
        }

        public void handleMessage(Message message) {
            VideoMeGanaBadaleActivity activity = this.activityReference.get();
            if (activity != null && activity.mediaPlayer != null) {
                activity.notifyProgress(true);
                if (activity.mediaPlayer.isPlaying()) {
                    sendEmptyMessageDelayed(0, 15L);
                }
            }
        }
    }
}
