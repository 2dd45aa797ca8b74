/*
 * An ad entry: the app list fields plus the banner image address from "app_banner", which is empty
 * when the key is absent.
 */
package media.photo.editor.tool.videomeganabadale.splashexit.pubads;

import org.json.JSONObject;

import media.photo.editor.tool.videomeganabadale.splashexit.model.AppList;

public class PubAdsList extends AppList {
    public String app_banner;

    public PubAdsList(JSONObject item) {
        super(item);
        app_banner = item.optString("app_banner");
    }
}
