/*
 * Shared state and helpers for the splash and exit screens: server addresses, the fetched app
 * list, preference access, a connectivity check, link opening and background download loaders.
 * Loader runs each download on a new thread and returns to the main thread. BitmapLoader and
 * JSONLoader only change how the bytes become a result.
 */
package media.photo.editor.tool.videomeganabadale.splashexit.global;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import media.photo.editor.tool.videomeganabadale.splashexit.model.AppList;

public class Globals {
    /**
     * These two stay empty until a splash answer supplies a non-empty ac_link or privacy_link.
     */
    public static String accountLink = "";
    public static String privacyPolicy = "";
    public static String adsstr;
    public static String strURLSplashHalf;
    public static String pubBannerNative;
    public static ArrayList<AppList> splashAppLists = new ArrayList<>();

    static {
        // Runs when the class first loads, so the three addresses are set before any caller reads
        // them.
        setServer("http://localhost/");
    }

    /** The publisher's server: every list address is under this base address. */
    public static void setServer(String baseUrl) {
        // Plain concatenation, so the base must end with a slash: base "b/" gives "b/ads.json".
        adsstr = baseUrl + "ads.json";
        strURLSplashHalf = baseUrl + "splash.json";
        pubBannerNative = baseUrl + "native.json";
    }

    public static boolean CheckNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Returns false both when no network is active and when one exists but is not yet
        // connected.
        return info != null && info.isConnected();
    }

    public static boolean getPrefBoolean(Context context, String key) {
        // Absent keys read as false here and as an empty string in getPrefString.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getPrefString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void setPrefString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void openLink(Context context, String link) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /** Downloads a url off the main thread; onLoaded gets the converted result (null on failure) on the main thread. */
    public abstract static class Loader<T> {
        protected abstract T convert(byte[] bytes) throws Exception;

        protected abstract void onLoaded(T result);

        /**
         * Each call starts its own thread. The Handler is bound to the main looper, so onLoaded
         * runs on the main thread whatever thread load was called from.
         */
        public void load(final String url) {
            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread() {
                @Override
                public void run() {
                    T result = null;
                    try {
                        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                        // convert runs on the worker thread, so subclass conversion code must not
                        // touch views.
                        result = convert(IOUtils.toByteArray(con.getInputStream()));
                        con.disconnect();
                    } catch (Exception e) {
                        Log.e("Globals", url + " " + e);
                    }
                    final T loaded = result;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLoaded(loaded);
                        }
                    });
                }
            }.start();
        }
    }

    public abstract static class BitmapLoader extends Loader<Bitmap> {
        @Override
        protected Bitmap convert(byte[] bytes) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }

    /** Saves the server's JSON under key (unless it is null) and gives its "data" array (empty when "status" is false). */
    public abstract static class JSONLoader extends Loader<JSONArray> {
        private final Context context;
        private final String key;

        public JSONLoader(Context context, String key) {
            this.context = context;
            this.key = key;
        }

        @Override
        protected JSONArray convert(byte[] bytes) throws Exception {
            // A parse failure throws here before anything is saved, so the previously cached
            // answer is kept.
            String text = new String(bytes, "UTF-8");
            JSONObject json = new JSONObject(text);
            if (key != null) {
                setPrefString(context, key, text);
            }
            onJSON(json);
            // A missing "status" counts as false. The empty array lets callers tell a refused
            // answer from a failed download (null). Status true without "data" throws here and
            // also ends as null.
            return json.optBoolean("status") ? json.getJSONArray("data") : new JSONArray();
        }

        /**
         * Hook for the whole object, called on the worker thread after caching and before the
         * array is taken.
         */
        protected void onJSON(JSONObject json) {
        }
    }
}
