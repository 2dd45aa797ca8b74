/*
 * Lets the user pick one audio track from the shared media store and hands it back to the caller.
 * loadSongs fills songs from a title-sorted query, and onCreate shows either the titles or the
 * no-audio message. A tap stores the chosen MusicData before finishing, so the caller reads the
 * song from MyApplication.getMusicData rather than from a result intent. Backing out leaves the
 * default RESULT_CANCELED.
 */
package media.photo.editor.tool.videomeganabadale.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import media.photo.editor.tool.videomeganabadale.R;
import media.photo.editor.tool.videomeganabadale.app.MyApplication;
import media.photo.editor.tool.videomeganabadale.model.MusicData;

/**
 * Lists the device's audio. A tap stores the song in MyApplication and returns RESULT_OK.
 */
public class SongEditActivity extends AppCompatActivity {
    /**
     * Filled in query order, and titles is built in the same order, so a list position indexes
     * this list directly.
     */
    ArrayList<MusicData> songs = new ArrayList<>();
    ListView songList;
    TextView noAudioText;

    private void loadSongs() {
        // Columns read for each row are file path, title, display name and duration.
        // getColumnIndexOrThrow throws if the provider lacks one of them.
        String[] proj = {"_data", "title", "_display_name", "duration"};
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, "title");
        // A missing media provider gives a null cursor, shown as no audio.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            MusicData data = new MusicData();
            data.track_data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            data.track_Title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            data.track_displayName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
            data.track_duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
            songs.add(data);
        }
        cursor.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_edit);
        songList = findViewById(R.id.lv_songs);
        noAudioText = findViewById(R.id.noaudio);
        loadSongs();
        // Nothing was found or the query failed, so the list is hidden and no adapter or click
        // listener is set.
        if (songs.size() == 0) {
            noAudioText.setVisibility(View.VISIBLE);
            songList.setVisibility(View.GONE);
            return;
        }
        ArrayList<String> titles = new ArrayList<>();
        for (MusicData data : songs) {
            titles.add(data.track_Title);
        }
        songList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyApplication.getInstance().setMusicData(songs.get(position));
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
