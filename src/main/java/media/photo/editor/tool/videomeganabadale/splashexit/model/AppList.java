/*
 * One entry of a downloaded app list. optString gives an empty string for a missing key, so the
 * three fields are never null.
 */
package media.photo.editor.tool.videomeganabadale.splashexit.model;

import org.json.JSONObject;

public class AppList {
    public String app_name;
    public String app_icon;
    public String app_link;

    public AppList(JSONObject item) {
        app_name = item.optString("app_name");
        app_icon = item.optString("app_icon");
        app_link = item.optString("app_link");
    }
}
