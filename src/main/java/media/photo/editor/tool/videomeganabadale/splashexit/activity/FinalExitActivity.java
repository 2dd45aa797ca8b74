/*
 * Exit screen that shows the app list fetched for the splash screen as a three-column grid and
 * closes when Exit is tapped. Tapping a tile opens its link through AppListAdapter.
 */
package media.photo.editor.tool.videomeganabadale.splashexit.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import media.photo.editor.tool.videomeganabadale.R;
import media.photo.editor.tool.videomeganabadale.splashexit.adapter.AppListAdapter;
import media.photo.editor.tool.videomeganabadale.splashexit.global.Globals;

public class FinalExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_exit);
        RecyclerView rvExitApps = findViewById(R.id.rvExitApps);
        rvExitApps.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter gets Globals.splashAppLists as it is at this moment, and an empty list gives
        // an empty grid.
        rvExitApps.setAdapter(new AppListAdapter(this, Globals.splashAppLists));
        findViewById(R.id.btExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
