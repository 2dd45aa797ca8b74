/*
 * One audio track as read from the media store: file path, title, display name and duration.
 */
package media.photo.editor.tool.videomeganabadale.model;

public class MusicData {
    public String track_data;
    public String track_Title;
    public String track_displayName;
    public long track_duration;
}
