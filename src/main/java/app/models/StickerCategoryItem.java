/*
 * A sticker category's name and path, with a selected flag that is the only field with a setter.
 */
package app.models;

public class StickerCategoryItem {
    public String name;
    public String path;
    public boolean selected;

    public StickerCategoryItem(String name, String path, boolean selected) {
        this.name = name;
        this.path = path;
        this.selected = selected;
    }

    public String getName() {
        return name;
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
