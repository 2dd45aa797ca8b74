package media.photo.editor.tool.videomeganabadale.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

import media.photo.editor.tool.videomeganabadale.R;
import media.photo.editor.tool.videomeganabadale.adapter.MycreationAdapter;
import media.photo.editor.tool.videomeganabadale.splashexit.pubads.PublisherInterstitial;
import media.photo.editor.tool.videomeganabadale.utils.AppUtils;

public class MyCreationActivity extends AppCompatActivity implements MycreationAdapter.OnrvgalleyItemClick {
    /**
     * The adapter callbacks use positions that index into this list of full file paths. Because
     * the list is static, onCreate clears it before each rescan so entries from an earlier visit
     * are not repeated.
     */
    public static ArrayList<String> listVieo = new ArrayList<>();
    ImageView backButton;
    TextView noVideoText;
    private PublisherInterstitial pubAdInterstitial;
    RecyclerView recyclerView;

    /**
     * The listener links loading to showing: showPubInterstitial only starts a load, and
     * onPubAdLoad shows the ad once it arrives. A failed load is only logged.
     */
    private void initPubAdInterstitial() {
        this.pubAdInterstitial = new PublisherInterstitial(this);
        this.pubAdInterstitial.setPubAdListener(new PublisherInterstitial.OnPubAdListener() {
            @Override
            public void onPubAdClosed() {
                super.onPubAdClosed();
            }

            @Override
            public void onPubAdFailedToLoad(String adError) {
                super.onPubAdFailedToLoad(adError);
                Log.e("error", " " + adError);
            }

            @Override
            public void onPubAdLoad() {
                super.onPubAdLoad();
                Log.e("adload finish", " ");
                MyCreationActivity.this.pubAdInterstitial.showPubAds();
            }
        });
    }

    /**
     * Scans one level of rootFolder and does not enter subfolders. A file of 1024 bytes or fewer
     * is only logged and left out. Any other file whose path contains .mp4 or .MP4 is added. When
     * listFiles returns null, for a missing or unreadable folder, nothing is added.
     */
    private void listAllVideo(File rootFolder) {
        File[] files = rootFolder.listFiles();
        if (files != null) {
            for (int i = files.length - 1; i >= 0; i--) {
                String filePath = files[i].toString();
                long length = new File(filePath).length();
                Log.d("" + length, "" + length);
                if (length <= 1024) {
                    Log.e("Invalid Image", "Delete Image");
                } else if (files[i].toString().contains(".mp4") || files[i].toString().contains(".MP4")) {
                    listVieo.add(filePath);
                }
                System.out.println(filePath);
            }
            // Sorting and then reversing puts the paths in descending string order, so the scan
            // order above has no effect. For example, .../v1.mp4 and .../v2.mp4 end up as v2
            // first, then v1.
            Collections.sort(listVieo);
            Collections.reverse(listVieo);

            return;
        }
        System.out.println("Empty Folder");
    }

    /**
     * No load starts if an ad is already loaded or the interstitial was never created.
     */
    private void showPubInterstitial() {
        if (this.pubAdInterstitial != null && !this.pubAdInterstitial.isAdLoaded()) {
            Log.e("adload start", " ");
            this.pubAdInterstitial.loadPubAd();
        }
    }

    /**
     * Created only when the scan finds at least one video, since onCreate returns early otherwise.
     */
    MycreationAdapter adapter;

    public MyCreationActivity() {
        this.backButton = null;
        this.recyclerView = null;
        this.pubAdInterstitial = null;
    }

    @Override
    public void OnGalleyDeleteItemClick(final int position) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage("Are you sure you want delete this?");
        dialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File fileWithinMyDir = new File(MyCreationActivity.listVieo.get(position));
                if (fileWithinMyDir.exists()) {
                    fileWithinMyDir.delete();
                }
                MyCreationActivity.listVieo.remove(position);
                MyCreationActivity.this.adapter.notifyDataSetChanged();
                // When the last video is removed, the screen switches to the same empty state that
                // onCreate shows.
                if (MyCreationActivity.listVieo.size() == 0) {
                    Toast.makeText(MyCreationActivity.this, "No Video Found..", Toast.LENGTH_SHORT).show();
                    MyCreationActivity.this.noVideoText.setVisibility(View.VISIBLE);
                    MyCreationActivity.this.recyclerView.setVisibility(View.GONE);
                }
            }
        });
        dialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialogBuilder.show();
    }

    @Override
    public void OnGalleyImageItemClick(int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Allows handing a file:// URI to the external player
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure", new Class[0]);
                m.invoke(null, new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(new File(listVieo.get(position))), "video/*");
        startActivity(intent);
    }

    @Override
    public void OnGalleyShareItemClick(int position) {
        Intent videoshare = new Intent("android.intent.action.SEND");
        videoshare.setType("video/*");
        videoshare.putExtra("android.intent.extra.TEXT", getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());
        videoshare.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(listVieo.get(position))));
        startActivity(Intent.createChooser(videoshare, "Share Video using"));
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, so the ad load starts while the activity is already
        // finishing. The back button does the reverse, starting the load before calling finish.
        super.onBackPressed();
        showPubInterstitial();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_my_creation);
        // The interstitial is created before any exit path can call showPubInterstitial.
        initPubAdInterstitial();
        this.backButton = findViewById(R.id.iv_back);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCreationActivity.this.showPubInterstitial();
                MyCreationActivity.this.finish();
            }
        });
        listVieo.clear();
        listAllVideo(AppUtils.APP_DIRECTORY);
        this.noVideoText = findViewById(R.id.novideo);
        this.recyclerView = findViewById(R.id.rv_mycreation);
        // With no videos the RecyclerView stays hidden and no adapter is created.
        if (listVieo.size() == 0) {
            this.noVideoText.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
            return;
        }
        this.noVideoText.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.VISIBLE);
        this.recyclerView.setHasFixedSize(true);
        // A span count of 1 gives a single-column grid.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        this.adapter = new MycreationAdapter(this, this, listVieo);
        this.recyclerView.setAdapter(this.adapter);
    }

}
