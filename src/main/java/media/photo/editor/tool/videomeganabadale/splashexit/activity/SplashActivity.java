/*
 * Runs the app's start screen: a grid of promoted apps, a native ad, and buttons to pick a video,
 * open saved creations, open an account link or open the privacy page. onCreate goes full screen,
 * prepares three interstitial ads (publisher, AdMob, Facebook), starts token registration while
 * the "token" preference is unset, builds the JSON parsers, binds the views and asks for
 * read-storage access. A picked video comes back under request 671, goes to TrimmerActivity under
 * 4000, and the returned DESTURL path opens in VideoMeGanaBadaleActivity. setNetworkdetail fills
 * the lists from the network when online, or from cached JSON preferences when offline. A
 * connectivity receiver is registered in onResume and unregistered in onPause.
 */
package media.photo.editor.tool.videomeganabadale.splashexit.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import media.photo.editor.tool.videomeganabadale.R;
import media.photo.editor.tool.videomeganabadale.activity.MyCreationActivity;
import media.photo.editor.tool.videomeganabadale.activity.TrimmerActivity;
import media.photo.editor.tool.videomeganabadale.activity.VideoMeGanaBadaleActivity;
import media.photo.editor.tool.videomeganabadale.splashexit.adapter.AppListAdapter;
import media.photo.editor.tool.videomeganabadale.splashexit.global.Globals;
import media.photo.editor.tool.videomeganabadale.splashexit.global.NetworkChangeReceiver;
import media.photo.editor.tool.videomeganabadale.splashexit.model.AppList;
import media.photo.editor.tool.videomeganabadale.splashexit.onesignal.RegistrationIntentService;
import media.photo.editor.tool.videomeganabadale.splashexit.parser.AppListJSONParser;
import media.photo.editor.tool.videomeganabadale.splashexit.pubads.NativeListJSONParser;
import media.photo.editor.tool.videomeganabadale.splashexit.pubads.PubAdsList;
import media.photo.editor.tool.videomeganabadale.splashexit.pubads.PubAdsListJSONParser;
import media.photo.editor.tool.videomeganabadale.splashexit.pubads.PubNative;
import media.photo.editor.tool.videomeganabadale.splashexit.pubads.PublisherInterstitial;
import media.photo.editor.tool.videomeganabadale.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the three parser listener interfaces, so each parser request made with this activity
 * gets its result back through the matching On...Received method below.
 */
public class SplashActivity extends AppCompatActivity implements AppListJSONParser.AppListListener,
        NativeListJSONParser.NativeAdsListListener, PubAdsListJSONParser.PubAdsListListener {

    protected String videoPath;
    /*****
     * NetWorkCheck
     *******/
    private NetworkChangeReceiver mNetworkBroadcastReceiver;
    /**
     * Request code passed to requestPermissions and checked again in onRequestPermissionsResult.
     */
    int  permissionRequestCode=1;
    private RecyclerView rvApplist;
    ImageView startImage;
    ImageView creationImage;
    ImageView moreImage;
    LinearLayout adsPartLayout;
    LinearLayout privacyPolicyLayout;
    /**
     * False until the first trimmed result arrives; after that, each later result deletes the file
     * at the old videoPath before replacing it.
     */
    private boolean shouldDeleteCurrentFile;
    //Admob
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Facebook Native Ads
     **/
    private NativeAd nativeAd;
    private LinearLayout adView;
    private LinearLayout nativeAdContainer;
    private AppListJSONParser objAppListJSONParser;
    private PubAdsListJSONParser objPubAdsListJSONParser;
    private PublisherInterstitial pubAdInterstitial;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Any result from FinalExitActivity closes this screen, whatever the result code.
            case 1020:
                finish();
                break;
            // The result code is not checked here; only a non-null DESTURL extra moves on to the
            // editor.
            case 4000:
                if (data != null) {
                    String destUrl = data.getStringExtra("DESTURL");
                    if (destUrl != null) {
                        Log.e("VideoPreview", "Returned file: " + destUrl);
                        if (!destUrl.contains("file://")) {
                            destUrl = "file://" + destUrl;
                        }
                        if (shouldDeleteCurrentFile) {
                            // The scheme is stripped because File needs a filesystem path, not a
                            // URI string.
                            File file=new File(videoPath.replace("file://", ""));
                            if(file.exists()){
                                file.delete();
                            }
                        }
                        videoPath = destUrl;
                        shouldDeleteCurrentFile = true;
                        Intent i = new Intent(SplashActivity.this, VideoMeGanaBadaleActivity.class);
                        i.putExtra("EXTRA_VIDEO_PATH",videoPath );
                        startActivity(i);
                        // Shows the Facebook interstitial over the new screen only if one has
                        // already loaded; otherwise nothing appears.
                        showFBInterstitial();
                    }
                }

                break;
            case 4013:
                break;

            case 671:
                if (resultCode == Activity.RESULT_OK) {
                    // A null return means the picked URI could not be turned into a file path, so
                    // the trimmer is not started.
                    String videoPath = getRealPathFromUri(this, data.getData());
                    if (videoPath == null) {
                        break;
                    }
                    Log.e("Picker", "Returned image: " + videoPath);
                    Intent i = new Intent(SplashActivity.this, TrimmerActivity.class);
                    i.putExtra("EXTRA_VIDEO_PATH",videoPath );
                    // Started for result with 4000, so the trimmed file comes back through the
                    // case above.
                    startActivityForResult(i,4000);
                    showFBInterstitial();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not close this screen by itself; the exit screen's
        // 1020 result does that.
        startActivityForResult(new Intent(SplashActivity.this, FinalExitActivity.class), 1020);
        // Only starts a load when no ad is loaded yet; the ad then shows from the onPubAdLoad
        // listener.
        showPubInterstitial();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        // Each ad is given its listener in init before load is called, so load callbacks are not
        // missed.
        initPubAdInterstitial();
        requestToken();
        initAdmobInterstitial(this);
        loadAdmobInterstitial();

        initFBInterstitial(this);
        loadFBInterstitial();

        objAppListJSONParser = new AppListJSONParser();
        objPubAdsListJSONParser = new PubAdsListJSONParser();
        // The parsers must exist before setNetworkdetail or the offline readers run, since those
        // methods use them without a null check.
        nativeListJSONParser = new NativeListJSONParser();

        bindView();
        // May create the app folders right away when read access is already held.
        showPermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
         /* -----****Unregistration for broadcaster----*/
        unregisterReceiver(mNetworkBroadcastReceiver);

    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode==permissionRequestCode){
            // When granted, the app folders are made. When denied or interrupted, the request is
            // repeated for as long as read access is still missing, unless the user chose not to
            // be asked again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                createAppFolders();
            } else {
                // Asks again only while read access is still missing and the system still allows a
                // rationale, which it stops doing once the user picks not to be asked again.
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        /* -----****Registration for broadcaster----*/
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(this);
        registerReceiver(mNetworkBroadcastReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }


    /**
     * Facebook interstitial; built in initFBInterstitial and null-checked before each load and
     * show.
     */
    private InterstitialAd interstitialAd;

    /**
     * Native ads
     ***/
    private NativeListJSONParser nativeListJSONParser;

    /**
     * Opens Globals.accountLink with ACTION_VIEW; a null or empty link does nothing, and a missing
     * handler shows a toast instead of crashing.
     */
    private void moreapp() {
        try{
            if (Globals.accountLink != null && !Globals.accountLink.equals("")) {
                Uri uri = Uri.parse(Globals.accountLink);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
            }
        }catch (ActivityNotFoundException e){
            Toast.makeText(this,"You don't have Google Play installed",Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Asks for the publisher ad list at Globals.adsstr; the answer lands in OnPubAdsListReceived.
     */
    private void requestAdsAppList() {
        objPubAdsListJSONParser.SelectAdsAllApps(this, Globals.adsstr);
    }

    /**
     * Starts the registration service until the "token" preference is true, so the service runs
     * again on each launch until that flag is set.
     */
    private void requestToken(){
        if(!Globals.getPrefBoolean(this,"token")){
            startService(new Intent(this, RegistrationIntentService.class));
        }
    }
    private void requestAppList() {
        // The app list answer lands in OnAppListReceived.
        objAppListJSONParser.SelectAllApps(this, Globals.strURLSplashHalf, false);
    }

    /*** Requesting Native ads ****/
    private void requestNative() {
        // The native ad list answer lands in OnPubNativeAdsListReceived.
        nativeListJSONParser.SelectAdsAllApps(this, Globals.pubBannerNative);
    }

    @Override
    public void OnPubNativeAdsListReceived(ArrayList<PubAdsList> nativeAdsLists) {

        /***save native ads list ***/
        PubNative.pubNativeAdsList = nativeAdsLists != null && nativeAdsLists.size() > 0 ?
                nativeAdsLists :
                new ArrayList<PubAdsList>();
    }

    @Override
    public void OnPubAdsListReceived(ArrayList<PubAdsList> adsLists) {

        /*** save admob ads list ***/
        PublisherInterstitial.pubAdsList = adsLists != null && adsLists.size() > 0 ?
                adsLists :
                new ArrayList<PubAdsList>();
    }

    @Override
    public void OnAppListReceived(ArrayList<AppList> appLists, boolean isJSONSaved) {

        // The promoted-apps section is shown only when the list has at least one app; otherwise it
        // is hidden and the shared list reset to empty.
        if (appLists != null && appLists.size() > 0) {
            Globals.splashAppLists = appLists;
            adsPartLayout.setVisibility(View.VISIBLE);
        } else {
            adsPartLayout.setVisibility(View.GONE);
            Globals.splashAppLists = new ArrayList<>();
        }
        setRecyclerView(Globals.splashAppLists);

    }

    private void bindView() {
        nativeAdContainer = findViewById(R.id.native_ad_container);
        rvApplist = findViewById(R.id.rvApplist);
        rvApplist.setHasFixedSize(true);
        rvApplist.setLayoutFrozen(true);
        // Four columns, filled row by row from top to bottom.
        GridLayoutManager manager= new GridLayoutManager(SplashActivity.this, 4);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        rvApplist.setLayoutManager(manager);

        adsPartLayout=findViewById(R.id.adspart);
        privacyPolicyLayout = findViewById(R.id.privacypolicy);

        startImage=findViewById(R.id.ivStart);
        creationImage=findViewById(R.id.ivCreation);
        moreImage=findViewById(R.id.ivMore);

        // Opens WebActivity, which is where the privacy page is shown.
        privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SplashActivity.this,WebActivity.class);
                startActivity(i);
            }
        });

        startImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_PICK);
                // The chooser's result returns with code 671 and is handled in onActivityResult.
                startActivityForResult(Intent.createChooser(intent, "Please pick a video"), 671);
                // AdMob ad shows over the chooser only when loaded; a tap before loading just
                // opens the chooser.
                showAdmobIntrestitial();
            }
        });
        creationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent i = new Intent(SplashActivity.this, MyCreationActivity.class);
               startActivity(i);
               // Facebook interstitial, shown only when already loaded.
               showFBInterstitial();
            }
        });
        moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreapp();
            }
        });
    }


    //resolve a picked content uri to its file path
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            // Asks only for the DATA column, the one that holds the file path.
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            // getColumnIndexOrThrow throws when the column is absent; the catch below turns that
            // into a null result.
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } catch (Exception e) {
            // a provider without the column, a row or a cursor gives no path
            return null;
        } finally {
            // The cursor is closed on every path, including the early return and the exception.
            if (cursor != null) {
                cursor.close();
            }
        }
    }



    /****
     * Set App List Adapter
     ****/
    private void setRecyclerView(ArrayList<AppList> appLists) {
        // Each call builds a new adapter, replacing the grid contents.
        rvApplist.setAdapter(new AppListAdapter(this, appLists));
    }

    /*****
     * Admob Ads
     ****/
    private void initAdmobInterstitial(Context context) {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        // Ad unit id is read from the admob_inter string resource.
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reloads right after the ad closes, so a new ad can load for the next show call.
                loadAdmobInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    private void loadAdmobInterstitial() {
        // Null check lets this run safely even if init has not run yet.
        if (mInterstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    private void showAdmobIntrestitial() {
        // Never waits for a load: if no ad is ready, the call does nothing.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Each directory is made only when missing; mkdirs also creates any missing parent folders.
     */
    private void createAppFolders() {
        if (!AppUtils.APP_DIRECTORY.exists()) {
            AppUtils.APP_DIRECTORY.mkdirs();
        }
        if (!AppUtils.TEMP_AUDIO_DIRECTORY.exists()) {
            AppUtils.TEMP_AUDIO_DIRECTORY.mkdirs();
        }
        if (!AppUtils.TEMP_VIDED_DIRECTORY.exists()) {
            AppUtils.TEMP_VIDED_DIRECTORY.mkdirs();
        }
    }

    private void initPubAdInterstitial(){
        // Built with this activity; the listener below controls when the ad appears.
        pubAdInterstitial = new PublisherInterstitial(this);

        pubAdInterstitial.setPubAdListener(new PublisherInterstitial.OnPubAdListener() {
            @Override
            public void onPubAdClosed() {
                super.onPubAdClosed();
            }

            @Override
            public void onPubAdFailedToLoad(String error) {
                super.onPubAdFailedToLoad(error);
                Log.e("error", " " + error);
            }

            @Override
            public void onPubAdLoad() {
                super.onPubAdLoad();

                Log.e("adload finish", " ");

                // The ad is shown as soon as it loads, so a load started from showPubInterstitial
                // ends in a display.
                pubAdInterstitial.showPubAds();
            }
        });

    }
    private void showPubInterstitial() {
        if (pubAdInterstitial != null) {
            // When an ad is already loaded, nothing is started or shown here.
            if (!pubAdInterstitial.isAdLoaded()) {
                Log.e("adload start", " ");
                pubAdInterstitial.loadPubAd();
            }
        }
    }

    /******
     * Local PreLoad Data
     **/
    public void setNetworkdetail() {
        if (Globals.CheckNet(this)) {
            showNativeAd();
            requestAdsAppList();
            requestNative();

            // Shows the list already held in memory so the grid is not blank while the new request
            // runs.
            if (Globals.splashAppLists.size() > 0) {
                setRecyclerView(Globals.splashAppLists);
            }
            requestAppList();
        } else {
            showMoreApps();
            showAdsApps();
            showNative();
        }
    }


    /****
     * Native Ads (First Screen Native Ads Display) ****
     **/

    public void showNativeAd() {
        // Native ad unit id comes from the native_fb string resource.
        nativeAd = new NativeAd(this, getResources().getString(R.string.native_fb));
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                Log.e("error", " " + error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Inflate Native Ad into Container
                LayoutInflater inflater = LayoutInflater.from(SplashActivity.this);
                // Inflated against the container with attachToRoot false, so it takes the
                // container's layout params but is added by hand below.
                adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);


                if (nativeAdContainer != null) {
                    // Clears any earlier ad view so a second load replaces it instead of stacking.
                    nativeAdContainer.removeAllViews();
                }
                nativeAdContainer.addView(adView);

                // Create native UI using the ad metadata.
                ImageView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);


                // Set the Text.

                nativeAdTitle.setText(nativeAd.getAdTitle());

                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                // Download and display the ad icon.
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                // Icon is fetched and put into the ImageView by the ad library's helper.
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                // Download and display the cover image.
                nativeAdMedia.setNativeAd(nativeAd);

                // Add the AdChoices icon
                LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                // AdChoicesView is built from the loaded ad and placed in its own container in the
                // ad layout.
                AdChoicesView adChoicesView = new AdChoicesView(SplashActivity.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);


                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Only the title and call-to-action button are registered as clickable parts of
                // the ad.
                nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });


        // Request an ad
        nativeAd.loadAd();
    }


    private void loadFBInterstitial() {
        if (interstitialAd != null) {
            // Null check guards calls made before initFBInterstitial.
            interstitialAd.loadAd();
        }
    }

    public void showFBInterstitial() {
        if (interstitialAd != null) {
            // Shows only an ad that has finished loading.
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        }
    }

    private void initFBInterstitial(Context context) {
        // Ad unit id comes from the fb_inter string resource.
        interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fb_inter));
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                loadFBInterstitial();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
    }


    /**
     * Native ads Json Parsing
     ****/
    private void showNative() {
        // Reads the same "ads_json" preference as showAdsApps; nothing happens when it is empty,
        // when status is false or when the data array is empty.
        String json = Globals.getPrefString(this, "ads_json");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jObject = new JSONObject(json);
                if (jObject.getBoolean("status")) {

                    JSONArray adsListJSONArray = jObject.getJSONArray("data");
                    if (adsListJSONArray.length() == 0)
                        return;
                    nativeListJSONParser.SetAppListPropertiesFromJSONArray(adsListJSONArray);
                }
            } catch (JSONException e) {
                // Malformed cached JSON is only printed; the native list stays as it was.
                e.printStackTrace();
            }
        }
    }

    /*****
     * AdsAppList
     *****/
    private void showAdsApps() {
        // Offline source for the publisher interstitial list; needs status true and a non-empty
        // data array.
        String adsJson = Globals.getPrefString(this, "ads_json");
        if (!TextUtils.isEmpty(adsJson)) {
            try {
                JSONObject jObject = new JSONObject(adsJson);
                if (jObject.getBoolean("status")) {

                    JSONArray adsListJSONArray = jObject.getJSONArray("data");
                    if (adsListJSONArray.length() == 0)
                        return;
                    ArrayList<PubAdsList> pubAdsLists = objPubAdsListJSONParser.SetAppListPropertiesFromJSONArray(adsListJSONArray);
                    // A null parser result is stored as an empty list, matching
                    // OnPubAdsListReceived.
                    pubAdsLists = pubAdsLists != null ? pubAdsLists : new ArrayList<PubAdsList>();
                    PublisherInterstitial.pubAdsList = pubAdsLists;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showMoreApps() {
        // Reads the cached "splash_json" preference; unlike the ads readers it has no status
        // check.
        String splashJson = Globals.getPrefString(this, "splash_json");
        if (!TextUtils.isEmpty(splashJson)) {
            try {
                JSONObject jObject = new JSONObject(splashJson);
                // optString gives "" for a missing key, so the link in Globals is replaced only by
                // a non-empty value and an earlier one is kept otherwise.
                if (jObject.optString("ac_link") != null &&
                        !TextUtils.isEmpty(jObject.optString("ac_link"))) {
                    Globals.accountLink = jObject.optString("ac_link");
                }
                if(jObject.optString("privacy_link")!=null && !TextUtils.isEmpty(jObject.optString("privacy_link"))){
                    Globals.privacyPolicy=jObject.optString("privacy_link");
                }
                // getJSONArray throws when "data" is missing, and the catch below then leaves the
                // grid and visibility unchanged.
                JSONArray adsListJSONArray = jObject.getJSONArray("data");
                // An empty data array returns before visibility is touched, so the section keeps
                // its current state.
                if (adsListJSONArray.length() == 0)
                    return;
                ArrayList<AppList> appLists = objAppListJSONParser.SetAppListPropertiesFromJSONArray(adsListJSONArray);
                // Same visibility rule as OnAppListReceived: hidden with an empty shared list, or
                // shown with the parsed list.
                if (appLists == null || appLists.size() <= 0) {
                    adsPartLayout.setVisibility(View.GONE);
                    Globals.splashAppLists = new ArrayList<>();
                } else {
                    adsPartLayout.setVisibility(View.VISIBLE);
                    Globals.splashAppLists = appLists;
                }

                setRecyclerView(appLists);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    private void showPermission(){
        // From API 23 on, read access is asked for while it is missing; below 23, or when access
        // is already held, the else branch creates the app folders at once.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
            if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        }else{
            createAppFolders();
        }
    }

}
