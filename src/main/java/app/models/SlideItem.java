/*
 * One slide for ImageAdapter: the decoded bitmap its row shows, the source file path and a
 * selected flag; setBitmap swaps the image while the path has no setter.
 */
package app.models;

import android.graphics.Bitmap;

public class SlideItem {
    public Bitmap bitmap;
    public boolean selected;
    public String path;

    public SlideItem(Bitmap bitmap, boolean selected, String path) {
        this.bitmap = bitmap;
        this.selected = selected;
        this.path = path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }
}
