/*
 * Carries one theme's data as a mutable bean: its id and name, online and offline locations for
 * the zip, JSON and song, online URLs for the thumbnail, GIF and preview video, image counts,
 * duration, category, view count and int-coded type and flag fields. No constructor is declared,
 * so a new instance holds null strings and 0 ints until filled.
 */
package app.models;

import java.io.Serializable;

/**
 * Serializable lets a whole theme be put into an Intent or Bundle and read back as a separate
 * copy; with no serialVersionUID declared, Java derives one from the class, so changing its fields
 * changes that id.
 */
public class ThemeItem implements Serializable {
    /**
     * ThemePageAdapter uses this id as the key for checking, adding and removing favourites.
     */
    public int themeId;
    public String themeName;
    public String zipUrlOffline;
    public String zipUrlOnline;
    public String jsonUrlOnline;
    public String jsonUrlOffline;
    public int replaceableImgCount;
    public String noReplaceableImg;
    public int duration;
    /**
     * Loaded by Glide into the pager page's control view when the page binds.
     */
    public String thumbUrlOnline;
    public String gifUrlOnline;
    /**
     * Registered with PreloadManager when the page binds and removed, by this same URL, when the
     * page detaches.
     */
    public String videoUrlOnline;
    public String songUrlOffline;
    public String songUrlOnline;
    public String categoryName;
    public int viewsCount;
    /**
     * These three are ints rather than booleans; the meaning of each value is fixed by the code
     * that fills them, not here.
     */
    public int isThemeDownloaded;
    public int themeType;
    public int isStSupport;
    public String replaceStImg;
    public String defaultStPath;

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getZipUrlOffline() {
        return zipUrlOffline;
    }

    public void setZipUrlOffline(String zipUrlOffline) {
        this.zipUrlOffline = zipUrlOffline;
    }

    public String getZipUrlOnline() {
        return zipUrlOnline;
    }

    public void setZipUrlOnline(String zipUrlOnline) {
        this.zipUrlOnline = zipUrlOnline;
    }

    public String getJsonUrlOnline() {
        return jsonUrlOnline;
    }

    public void setJsonUrlOnline(String jsonUrlOnline) {
        this.jsonUrlOnline = jsonUrlOnline;
    }

    public void setJsonUrlOffline(String jsonUrlOffline) {
        this.jsonUrlOffline = jsonUrlOffline;
    }

    public int getReplaceableImgCount() {
        return replaceableImgCount;
    }

    public void setReplaceableImgCount(int replaceableImgCount) {
        this.replaceableImgCount = replaceableImgCount;
    }

    public String getNoReplaceableImg() {
        return noReplaceableImg;
    }

    public void setNoReplaceableImg(String noReplaceableImg) {
        this.noReplaceableImg = noReplaceableImg;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getThumbUrlOnline() {
        return thumbUrlOnline;
    }

    public void setThumbUrlOnline(String thumbUrlOnline) {
        this.thumbUrlOnline = thumbUrlOnline;
    }

    public String getGifUrlOnline() {
        return gifUrlOnline;
    }

    public void setGifUrlOnline(String gifUrlOnline) {
        this.gifUrlOnline = gifUrlOnline;
    }

    public String getVideoUrlOnline() {
        return videoUrlOnline;
    }

    public void setVideoUrlOnline(String videoUrlOnline) {
        this.videoUrlOnline = videoUrlOnline;
    }

    public String getSongUrlOffline() {
        return songUrlOffline;
    }

    public void setSongUrlOffline(String songUrlOffline) {
        this.songUrlOffline = songUrlOffline;
    }

    public String getSongUrlOnline() {
        return songUrlOnline;
    }

    public void setSongUrlOnline(String songUrlOnline) {
        this.songUrlOnline = songUrlOnline;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getViewsCount() {
        return viewsCount;
    }

    public void setViewsCount(int viewsCount) {
        this.viewsCount = viewsCount;
    }

    public int getIsThemeDownloaded() {
        return isThemeDownloaded;
    }

    public void setIsThemeDownloaded(int isThemeDownloaded) {
        this.isThemeDownloaded = isThemeDownloaded;
    }

    public int getThemeType() {
        return themeType;
    }

    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }

    public int getIsStSupport() {
        return isStSupport;
    }

    public void setIsStSupport(int isStSupport) {
        this.isStSupport = isStSupport;
    }

    public String getReplaceStImg() {
        return replaceStImg;
    }

    public void setReplaceStImg(String replaceStImg) {
        this.replaceStImg = replaceStImg;
    }

    public String getDefaultStPath() {
        return defaultStPath;
    }

    public void setDefaultStPath(String defaultStPath) {
        this.defaultStPath = defaultStPath;
    }

    /**
     * Neither the server nor the database names a full-size image for a theme, so no asset name
     * matches and every sticker is drawn at the small size.
     */
    public String getFullSizeAsset() {
        return "";
    }

}
