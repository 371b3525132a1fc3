/*
 * Serializable path and selected flag, so a chosen image can travel inside an Intent or Bundle.
 */
package app.models;

import java.io.Serializable;

public class SelectedImageItem implements Serializable {
    public String path;
    public boolean selected;

    public SelectedImageItem(String path, boolean selected) {
        this.path = path;
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }
}
