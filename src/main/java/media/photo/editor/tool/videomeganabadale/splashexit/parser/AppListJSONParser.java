/*
 * Downloads the splash app list, caches the raw answer under "splash_json" and copies any account
 * and privacy addresses into Globals. It then hands the parsed list to the calling screen through
 * AppListListener.
 */
package media.photo.editor.tool.videomeganabadale.splashexit.parser;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import media.photo.editor.tool.videomeganabadale.splashexit.global.Globals;
import media.photo.editor.tool.videomeganabadale.splashexit.model.AppList;

public class AppListJSONParser {

    public interface AppListListener {
        void OnAppListReceived(ArrayList<AppList> appLists, boolean isJSONSaved);
    }

    /** context must be the AppListListener; isJSONSaved is handed back to it unchanged. */
    public void SelectAllApps(final Context context, String url, final boolean isJSONSaved) {
        new Globals.JSONLoader(context, "splash_json") {
            @Override
            protected void onJSON(JSONObject json) {
                // Only non-empty values replace the stored ones, so an answer without these keys
                // keeps the earlier addresses. This runs on the download thread.
                if (!json.optString("ac_link").isEmpty()) {
                    Globals.accountLink = json.optString("ac_link");
                }
                if (!json.optString("privacy_link").isEmpty()) {
                    Globals.privacyPolicy = json.optString("privacy_link");
                }
            }

            @Override
            protected void onLoaded(JSONArray data) {
                ((AppListListener) context).OnAppListReceived(SetAppListPropertiesFromJSONArray(data), isJSONSaved);
            }
        }.load(url);
    }

    public ArrayList<AppList> SetAppListPropertiesFromJSONArray(JSONArray array) {
        // Null means the download or parse failed. An empty array gives an empty list, so
        // listeners can tell the two apart.
        if (array == null) {
            return null;
        }
        ArrayList<AppList> appLists = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            appLists.add(new AppList(array.optJSONObject(i)));
        }
        return appLists;
    }
}
