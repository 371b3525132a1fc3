/*
 * A sticker's image URL and path, set by the constructor, with getters only.
 */
package app.models;

public class StickerItem {
    public String imageUrl;
    public String path;

    public StickerItem(String imageUrl, String path) {
        this.imageUrl = imageUrl;
        this.path = path;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPath() {
        return path;
    }
}
