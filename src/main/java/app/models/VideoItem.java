/*
 * A video file's path with a mutable selected flag that VideoAdapter reads to show its mark.
 */
package app.models;

public class VideoItem {
    public String path;
    public boolean selected;

    public VideoItem(String path, boolean selected) {
        this.path = path;
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
