// Stands in for the Facebook Audience Network SDK's MediaView (com.facebook.ads); inflatable from XML, shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MediaView extends LinearLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the ad and shows no media, unlike the SDK view.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
