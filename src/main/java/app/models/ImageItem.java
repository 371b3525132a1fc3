/*
 * A gallery image's file path with a mutable selected flag that GalleryImageAdapter reads to show
 * its mark.
 */
package app.models;

public class ImageItem {
    public String path;
    public boolean selected;

    public ImageItem(String path, boolean selected) {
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
