/*
 * Shows a full-screen ad picked from the shared pubAdsList. loadPubAd chooses an entry at random,
 * downloads its banner and reports through the listener. showPubAds puts the banner in a dialog
 * that opens the ad's link on tap. Dismissing the dialog clears the loaded ad, so isAdLoaded turns
 * false and another load is needed before the next show.
 */
package media.photo.editor.tool.videomeganabadale.splashexit.pubads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Random;

import media.photo.editor.tool.videomeganabadale.R;
import media.photo.editor.tool.videomeganabadale.splashexit.global.Globals;

public class PublisherInterstitial {
    /**
     * Read by every instance; loadPubAd fails at once while this list is empty.
     */
    public static ArrayList<PubAdsList> pubAdsList = new ArrayList<>();
    private final Context context;
    /**
     * Starts as the no-op base listener, so callbacks fire even when setPubAdListener was never
     * called.
     */
    private OnPubAdListener listener = new OnPubAdListener();
    private PubAdsList ad;
    private Bitmap banner;

    public PublisherInterstitial(Context context) {
        this.context = context;
    }

    public void setPubAdListener(OnPubAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdLoaded() {
        return banner != null;
    }

    /** Picks a random ad of pubAdsList and downloads its banner. */
    public void loadPubAd() {
        if (pubAdsList.isEmpty()) {
            listener.onPubAdFailedToLoad("No publisher ads");
            return;
        }
        // Uniform pick: with three entries, nextInt(3) gives index 0, 1 or 2.
        final PubAdsList item = pubAdsList.get(new Random().nextInt(pubAdsList.size()));
        new Globals.BitmapLoader() {
            @Override
            protected void onLoaded(Bitmap bitmap) {
                // A banner that cannot be downloaded or decoded leaves the previous ad and banner
                // untouched.
                if (bitmap == null) {
                    listener.onPubAdFailedToLoad("Banner download failed: " + item.app_banner);
                    return;
                }
                ad = item;
                banner = bitmap;
                listener.onPubAdLoad();
            }
        }.load(item.app_banner);
    }

    /**
     * Call this only once isAdLoaded is true, since it reads ad.app_link and shows banner
     * directly.
     */
    public void showPubAds() {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_pub_ad);
        ImageView bannerImage = dialog.findViewById(R.id.ivPubBanner);
        bannerImage.setImageBitmap(banner);
        final String link = ad.app_link;
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.openLink(context, link);
            }
        });
        dialog.findViewById(R.id.btPubClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                ad = null;
                banner = null;
                listener.onPubAdClosed();
            }
        });
        dialog.show();
    }

    public static class OnPubAdListener {
        public void onPubAdClosed() {
        }

        public void onPubAdFailedToLoad(String error) {
        }

        public void onPubAdLoad() {
        }
    }
}
