/*
 * Native-ad variant of PubAdsListJSONParser. It downloads and parses the same way, but keeps no
 * preference cache and delivers through NativeAdsListListener instead of PubAdsListListener.
 */
package media.photo.editor.tool.videomeganabadale.splashexit.pubads;

import android.content.Context;

import org.json.JSONArray;

import java.util.ArrayList;

public class NativeListJSONParser extends PubAdsListJSONParser {

    public interface NativeAdsListListener {
        void OnPubNativeAdsListReceived(ArrayList<PubAdsList> nativeAdsLists);
    }

    /** "ads_json" holds the ads answer only: offline, both lists are read from it. */
    @Override
    protected String prefKey() {
        return null;
    }

    @Override
    protected void deliver(Context context, ArrayList<PubAdsList> adsLists) {
        ((NativeAdsListListener) context).OnPubNativeAdsListReceived(adsLists);
    }

    /** Also keeps the parsed list in PubNative.pubNativeAdsList. */
    @Override
    public ArrayList<PubAdsList> SetAppListPropertiesFromJSONArray(JSONArray array) {
        ArrayList<PubAdsList> adsLists = super.SetAppListPropertiesFromJSONArray(array);
        // A failed download leaves the previous shared list in place instead of clearing it.
        if (adsLists != null) {
            PubNative.pubNativeAdsList = adsLists;
        }
        return adsLists;
    }
}
