/*
 * Downloads an ads list and hands the parsed PubAdsList entries to the calling screen.
 * SelectAdsAllApps builds a JSONLoader with the key from prefKey and, once loaded, passes the
 * result through deliver. Subclasses override those two hooks to change caching and the listener
 * type, as NativeListJSONParser does.
 */
package media.photo.editor.tool.videomeganabadale.splashexit.pubads;

import android.content.Context;

import org.json.JSONArray;

import java.util.ArrayList;

import media.photo.editor.tool.videomeganabadale.splashexit.global.Globals;

public class PubAdsListJSONParser {

    public interface PubAdsListListener {
        void OnPubAdsListReceived(ArrayList<PubAdsList> adsLists);
    }

    /** context must be the listener that deliver() calls. */
    public void SelectAdsAllApps(final Context context, String url) {
        new Globals.JSONLoader(context, prefKey()) {
            @Override
            protected void onLoaded(JSONArray data) {
                deliver(context, SetAppListPropertiesFromJSONArray(data));
            }
        }.load(url);
    }

    /** The preference that keeps the answer for offline use; null keeps none. */
    protected String prefKey() {
        return "ads_json";
    }

    protected void deliver(Context context, ArrayList<PubAdsList> adsLists) {
        ((PubAdsListListener) context).OnPubAdsListReceived(adsLists);
    }

    public ArrayList<PubAdsList> SetAppListPropertiesFromJSONArray(JSONArray array) {
        // Null from a failed download passes through unchanged, so deliver can hand the listener a
        // null list.
        if (array == null) {
            return null;
        }
        ArrayList<PubAdsList> adsLists = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            adsLists.add(new PubAdsList(array.optJSONObject(i)));
        }
        return adsLists;
    }
}
