/*
 * Robolectric tests drive SplashActivity and the screens it opens against a local HTTP server,
 * which setUp starts on a free port and hands to Globals as the base URL. The server records every
 * request path in hits and answers by path: png files get a red 40x30 image, splash.json gets the
 * changeable splashJson, the ads and native files get one-app lists, and anything else gets a 404.
 * Before each test, setUp resets Globals and the static ad lists and marks the network as up.
 * Tests switch between server answers and saved answers by calling network(...) and re-sending
 * CONNECTIVITY_ACTION.
 */
package media.photo.editor.tool.videomeganabadale.splashexit.activity;

import static media.photo.editor.tool.videomeganabadale.TestMedia.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import media.photo.editor.tool.videomeganabadale.R;
import media.photo.editor.tool.videomeganabadale.TestMedia;
import media.photo.editor.tool.videomeganabadale.activity.MyCreationActivity;
import media.photo.editor.tool.videomeganabadale.splashexit.global.Globals;
import media.photo.editor.tool.videomeganabadale.splashexit.onesignal.RegistrationIntentService;
import media.photo.editor.tool.videomeganabadale.splashexit.pubads.PubAdsList;
import media.photo.editor.tool.videomeganabadale.splashexit.pubads.PubNative;
import media.photo.editor.tool.videomeganabadale.splashexit.pubads.PublisherInterstitial;
import media.photo.editor.tool.videomeganabadale.utils.AppUtils;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The Robolectric application, used for the cache dir, the package manager, and shadow
     * permissions and services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Paths the server has answered, in arrival order. It is copy-on-write because handler threads
     * append to it while the test thread reads it.
     */
    private final List<String> hits = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;
    /**
     * Body served for /splash.json. It is volatile because the test thread swaps it while server
     * threads read it. The default has an empty data array.
     */
    private volatile String splashJson = "{\"status\":true,\"data\":[]}";
    private byte[] png;

    @Before
    public void setUp() throws Exception {
        // A real PNG is made with ffmpeg so that banners decoded from the server have a true size,
        // which backOpensExitScreenAndHouseAd checks as 40 px wide.
        File banner = new File(app.getCacheDir(), "banner.png");
        TestMedia.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=red:s=40x30", "-frames:v", "1", banner.getPath());
        png = Files.readAllBytes(banner.toPath());
        // Port 0 lets the system pick a free port, so parallel runs never clash. The backlog of 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                hits.add(path);
                if (path.equals("/native.json")) {
                    try {
                        Thread.sleep(300); // the native answer arrives after the ads answer
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                // The /gone.png test comes before the ".png" test, so that path falls through to a
                // 404 even though it ends in .png. "native.json" does not end with "ads.json", so
                // each file gets its own list: "ad" or "nat".
                byte[] body = path.equals("/gone.png") ? null : path.endsWith(".png") ? png : path.equals("/splash.json") ? splashJson.getBytes()
                        : path.endsWith("ads.json") ? ads("ad").getBytes() : path.endsWith("native.json") ? ads("nat").getBytes() : null;
                // A length of -1 tells the server that no body follows, which matches the 404
                // case.
                ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    ex.getResponseBody().write(body);
                }
                ex.close();
            }
        });
        // Each request runs on its own thread, so the delayed native.json answer never holds back
        // the other requests.
        server.setExecutor(request -> new Thread(request).start());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Points the activity's requests at this server; the paths later found in hits show they
        // arrive here.
        Globals.setServer(base);
        clearLists();
        network(true);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String app(String name) {
        return "{\"app_name\":\"" + name + "\",\"app_icon\":\"" + base + name + ".png\",\"app_link\":\"market://details?id=" + name
                + "\",\"app_banner\":\"" + base + name + ".png\"}";
    }

    /**
     * Wraps a single app in a successful list answer. The name ("ad" or "nat") shows later which
     * file a list was filled from.
     */
    private String ads(String name) {
        return "{\"status\":true,\"data\":[" + app(name) + "]}";
    }

    /**
     * Full splash answer with two apps plus the account and privacy links that assertLoaded
     * expects to see in Globals.
     */
    private String splash() {
        return "{\"status\":true,\"ac_link\":\"market://search?q=pub\",\"privacy_link\":\"" + base
                + "privacy.html\",\"data\":[" + app("one") + "," + app("two") + "]}";
    }

    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Fakes a Wi-Fi network that is always available and is connected only when up is true.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up));
    }

    private void idle() {
        // Runs only tasks already queued on the main looper. Work on server or background threads
        // needs idleUntil instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks that the splash answer filled the grid and Globals, and that the ads answer filled
     * the interstitial list. nativeAd is "nat" when native.json was read, and "ad" when the native
     * list came from the saved ads answer.
     */
    private void assertLoaded(SplashActivity a, String nativeAd) {
        assertEquals(View.VISIBLE, a.findViewById(R.id.adspart).getVisibility());
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.rvApplist)).getAdapter().getItemCount());
        assertEquals("two", Globals.splashAppLists.get(1).app_name);
        assertEquals("market://search?q=pub", Globals.accountLink);
        assertEquals(base + "privacy.html", Globals.privacyPolicy);
        assertEquals(base + "ad.png", PublisherInterstitial.pubAdsList.get(0).app_banner);
        assertEquals(nativeAd, PubNative.pubNativeAdsList.get(0).app_name);
    }

    /**
     * The launcher intent must resolve to SplashActivity. All four buttons must be laid out
     * visible with a non-zero size, and the creation button must start MyCreationActivity.
     */
    @Test
    public void launcherShowsItsButtons() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        idle();
        for (int id : new int[]{R.id.ivStart, R.id.ivCreation, R.id.ivMore, R.id.privacypolicy}) {
            View v = a.findViewById(id);
            assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        }
        a.findViewById(R.id.ivCreation).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Three phases run in order: online, where all three lists come from the server; offline,
     * where the same lists are rebuilt from saved answers without new requests; and online again
     * with an empty splash list, where the ad area must hide.
     */
    @Test
    public void connectivityLoadsServerListsElseSavedJson() {
        splashJson = splash();
        ActivityController<SplashActivity> online = Robolectric.buildActivity(SplashActivity.class).setup();
        final SplashActivity a = online.get();
        // The broadcast triggers loading. idleUntil is needed because the answers arrive on server
        // threads, and native.json arrives 300 ms late.
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(() -> Globals.splashAppLists.size() == 2 && PublisherInterstitial.pubAdsList.size() == 1
                && PubNative.pubNativeAdsList.size() == 1);
        assertTrue(hits.containsAll(Arrays.asList("/splash.json", "/ads.json", "/native.json")));
        assertLoaded(a, "nat");
        final RecyclerView grid = a.findViewById(R.id.rvApplist);
        // Waits for the RecyclerView to lay out position 1 before clicking it, because
        // findViewHolderForAdapterPosition returns null for an item that has not been laid out.
        idleUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=two", open.getDataString());
        online.pause();

        network(false);
        clearLists();
        // Counts json requests so far; the offline phase must not add any.
        int served = jsonHits();
        SplashActivity b = Robolectric.buildActivity(SplashActivity.class).setup().get();
        b.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A plain idle is enough here because nothing waits on the network.
        idle();
        // offline both house-ad lists come from the saved ads answer, not the native one
        assertLoaded(b, "ad");
        assertEquals(served, jsonHits());

        network(true);
        // An empty data array makes the next load clear the list. The test expects the ad area to
        // become GONE.
        splashJson = "{\"status\":true,\"data\":[]}";
        final View part = b.findViewById(R.id.adspart);
        b.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(() -> part.getVisibility() == View.GONE);
        assertTrue(Globals.splashAppLists.isEmpty());
    }

    /**
     * Counts only .json requests and skips image fetches. For example, hits of /splash.json,
     * /one.png and /ads.json give 2.
     */
    private int jsonHits() {
        int n = 0;
        for (String hit : hits) {
            n += hit.endsWith(".json") ? 1 : 0;
        }
        return n;
    }

    /**
     * Static lists and links outlive an activity, so they are replaced here to keep one test or
     * phase from seeing another's data.
     */
    private void clearLists() {
        Globals.accountLink = "";
        Globals.privacyPolicy = "";
        Globals.splashAppLists = new ArrayList<>();
        PublisherInterstitial.pubAdsList = new ArrayList<>();
        PubNative.pubNativeAdsList = new ArrayList<>();
    }

    @Test
    public void moreAppsAndPrivacyPolicy() {
        // Storage is granted up front so the launch does not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View more = a.findViewById(R.id.ivMore);
        // With an empty account link, a click must start nothing.
        more.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        Globals.accountLink = "market://search?q=pub";
        more.performClick();
        assertEquals("market://search?q=pub", shadowOf(a).getNextStartedActivity().getDataString());
        // checkActivities(true) makes starting an intent that nothing can handle fail, and the
        // activity is expected to answer with a toast instead.
        shadowOf(app).checkActivities(true);
        more.performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        // The privacy button opens WebActivity, which must load exactly the URL stored in
        // Globals.privacyPolicy.
        Globals.privacyPolicy = base + "privacy.html";
        a.findViewById(R.id.privacypolicy).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity w = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals(base + "privacy.html", shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void backOpensExitScreenAndHouseAd() throws Exception {
        PublisherInterstitial.pubAdsList = new ArrayList<>();
        PublisherInterstitial.pubAdsList.add(new PubAdsList(new JSONObject(app("ad"))));
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        a.onBackPressed();
        ShadowActivity.IntentForResult exit = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1020, exit.requestCode);
        assertEquals(FinalExitActivity.class.getName(), exit.intent.getComponent().getClassName());
        // The banner is fetched off the main thread, so the test waits until the dialog is
        // actually showing.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog ad = ShadowDialog.getLatestDialog();
        ImageView banner = ad.findViewById(R.id.ivPubBanner);
        assertEquals(40, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
        banner.performClick();
        assertEquals("market://details?id=ad", shadowOf(a).getNextStartedActivity().getDataString());
        ad.findViewById(R.id.btPubClose).performClick();
        assertFalse(ad.isShowing());

        // The exit screen lists Globals.splashAppLists, so one entry must give one grid item.
        Globals.splashAppLists.add(PublisherInterstitial.pubAdsList.get(0));
        FinalExitActivity e = Robolectric.buildActivity(FinalExitActivity.class, exit.intent).setup().get();
        assertEquals(1, ((RecyclerView) e.findViewById(R.id.rvExitApps)).getAdapter().getItemCount());
        e.findViewById(R.id.btExit).performClick();
        assertTrue(e.isFinishing());
        assertFalse(a.isFinishing());
        // Robolectric does not route results between activities, so the exit screen's result is
        // passed back by hand.
        shadowOf(a).receiveResult(exit.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        assertTrue(a.isFinishing());
    }

    @Test
    public void houseAdReportsFailureLoadAndClose() throws Exception {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final List<String> events = new CopyOnWriteArrayList<>();
        PublisherInterstitial ad = new PublisherInterstitial(a);
        ad.setPubAdListener(new PublisherInterstitial.OnPubAdListener() {
            @Override
            public void onPubAdClosed() {
                events.add("closed");
            }

            @Override
            public void onPubAdFailedToLoad(String error) {
                events.add("failed");
            }

            @Override
            public void onPubAdLoad() {
                events.add("load");
            }
        });
        ad.loadPubAd();
        // Swapping the banner file for gone.png sends the banner request to the server's 404
        // branch.
        PublisherInterstitial.pubAdsList.add(new PubAdsList(new JSONObject(app("ad").replace("ad.png", "gone.png"))));
        ad.loadPubAd();
        idleUntil(() -> events.size() == 2);
        PublisherInterstitial.pubAdsList.set(0, new PubAdsList(new JSONObject(app("ad"))));
        ad.loadPubAd();
        idleUntil(() -> events.size() == 3);
        assertEquals(Arrays.asList("failed", "failed", "load"), events);
        assertTrue(ad.isAdLoaded());
        ad.showPubAds();
        ShadowDialog.getLatestDialog().findViewById(R.id.btPubClose).performClick();
        idle();
        assertEquals("closed", events.get(3));
        assertFalse(ad.isAdLoaded());
    }

    @Test
    public void registrationRunsOnceWhileTokenFalse() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
        assertTrue(Globals.getPrefBoolean(app, "token"));
        assertFalse(Globals.getPrefString(app, "token_id").isEmpty());
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void storagePermissionMakesFoldersElseAsksAgain() throws Exception {
        String[] read = {Manifest.permission.READ_EXTERNAL_STORAGE};
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The app folder is removed after launch so that only the grant can be what creates the
        // folders again.
        FileUtils.deleteDirectory(AppUtils.APP_DIRECTORY);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(read, asked.requestedPermissions);
        // after a first denial the system offers a rationale, and the app asks again
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(read[0], true);
        TestMedia.answer(a, read, PackageManager.PERMISSION_DENIED);
        // A new request object proves the app asked again rather than keeping the first one.
        assertNotSame(asked, shadowOf(a).getLastRequestedPermission());
        assertFalse(AppUtils.APP_DIRECTORY.exists());
        shadowOf(app).grantPermissions(read);
        TestMedia.answer(a, read, PackageManager.PERMISSION_GRANTED);
        assertTrue(AppUtils.TEMP_AUDIO_DIRECTORY.isDirectory() && AppUtils.TEMP_VIDED_DIRECTORY.isDirectory());

        FileUtils.deleteDirectory(AppUtils.APP_DIRECTORY);
        // With the permission now held, a fresh launch must create the folders without asking.
        SplashActivity b = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(b).getLastRequestedPermission());
        assertTrue(AppUtils.TEMP_AUDIO_DIRECTORY.isDirectory() && AppUtils.TEMP_VIDED_DIRECTORY.isDirectory());
    }
}
