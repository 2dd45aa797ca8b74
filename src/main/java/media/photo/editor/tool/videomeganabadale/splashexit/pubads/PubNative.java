/*
 * Holds the latest native ads list set by NativeListJSONParser; it is empty until then.
 */
package media.photo.editor.tool.videomeganabadale.splashexit.pubads;

import java.util.ArrayList;

public class PubNative {
    public static ArrayList<PubAdsList> pubNativeAdsList = new ArrayList<>();
}
