package app.models;

public class StickerItem {
    public String imageUrl;
    public String path;

    public StickerItem() {
    }

    public StickerItem(String imageUrl, String path) {
        this.imageUrl = imageUrl;
        this.path = path;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
