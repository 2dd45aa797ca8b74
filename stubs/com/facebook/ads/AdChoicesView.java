// Stands in for the Facebook Audience Network SDK's AdChoicesView (com.facebook.ads); shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdChoicesView extends LinearLayout {
    /**
     * Ignores nativeAd and expandable and shows no AdChoices icon, unlike the SDK view.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
