/*
 * A compound button view that inflates view_icon_button into itself and recolours its icon and
 * label. When highlighted, both take the accent colour. When not highlighted or when enabled they
 * are white, and when disabled they are grey. highlight and setEnabled write the same tint, so the
 * later call decides what shows.
 */
package media.photo.editor.tool.videomeganabadale.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import media.photo.editor.tool.videomeganabadale.R;

public class IconButton extends RelativeLayout {
    private ImageView iconImageView;
    private TextView iconLabel;

    public IconButton(Context context) {
        super(context);
        init(context, null);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private static Integer accentColor;
    private static Integer accentActiveColor;


    /**
     * The layout is inflated with attachToRoot true, so its children become this view's own
     * children and the findViewById calls below can find them. The two fields are set only here,
     * so every constructor must call this before highlight or setEnabled is used.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context)
                .inflate(R.layout.view_icon_button, this, true);

        iconImageView = findViewById(R.id.iconImage);
        iconLabel = findViewById(R.id.iconTitle);
    }

    /**
     * The view's context must be an Activity, because it is cast to one to look up the accent
     * colour. setEnabled(true) after highlight(true) resets the tint to white.
     */
    public void highlight(boolean highlighted) {
        if (highlighted) {
            // SRC_IN keeps the icon's alpha shape and replaces all of its colour with the accent
            // colour.
            iconImageView.setColorFilter(new PorterDuffColorFilter(AppUtils.fetchAccentColor((Activity) getContext()), PorterDuff.Mode.SRC_IN));
            iconLabel.setTextColor(AppUtils.fetchAccentColor((Activity) getContext()));
        } else {
            iconImageView.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
            iconLabel.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (enabled) {
            iconImageView.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
            iconLabel.setTextColor(Color.WHITE);
        } else {
            iconImageView.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN));
            iconLabel.setTextColor(Color.GRAY);
        }
    }
}
