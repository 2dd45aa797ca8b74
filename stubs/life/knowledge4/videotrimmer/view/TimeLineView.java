// Stands in for the video-trimmer library's TimeLineView (life.knowledge4.videotrimmer), not served:
// draws frames of a video side by side across its width.
package life.knowledge4.videotrimmer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TimeLineView extends View {
    private volatile List<Bitmap> thumbs = new ArrayList<>();

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void refreshThumbs(final Uri uri) {
        final int width = getWidth();
        final int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                List<Bitmap> frames = new ArrayList<>();
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(getContext(), uri);
                    long durationUs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
                    int count = width / height + 1;
                    for (int i = 0; i < count; i++) {
                        Bitmap frame = retriever.getFrameAtTime(durationUs * i / count, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame != null) {
                            frames.add(Bitmap.createScaledBitmap(frame, Math.max(1, width / count), height, false));
                        }
                    }
                } catch (Exception e) {
                    Log.e("TimeLineView", "refreshThumbs: " + e);
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                    }
                }
                thumbs = frames;
                postInvalidate();
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = 0;
        for (Bitmap bitmap : thumbs) {
            canvas.drawBitmap(bitmap, x, 0, null);
            x += bitmap.getWidth();
        }
    }
}
