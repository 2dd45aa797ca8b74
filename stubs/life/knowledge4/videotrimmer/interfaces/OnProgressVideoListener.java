// Stands in for the video-trimmer library's OnProgressVideoListener (life.knowledge4.videotrimmer), not served.
package life.knowledge4.videotrimmer.interfaces;

public interface OnProgressVideoListener {
    void updateProgress(int time, int max, float scale);
}
