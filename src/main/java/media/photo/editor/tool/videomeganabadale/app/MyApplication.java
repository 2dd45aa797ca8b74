/*
 * Process-wide holder. onCreate records the one Application instance so screens can reach it
 * statically, and musicData carries the song chosen in SongEditActivity to whichever screen reads
 * it next.
 */
package media.photo.editor.tool.videomeganabadale.app;

import android.app.Application;

import media.photo.editor.tool.videomeganabadale.model.MusicData;

public class MyApplication extends Application {
    public static boolean isFromSdCardAudio = false;
    private static MyApplication instance;
    private MusicData musicData;

    public static MyApplication getInstance() {
        return instance;
    }

    public MusicData getMusicData() {
        return musicData;
    }

    public void setMusicData(MusicData musicData) {
        this.musicData = musicData;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
