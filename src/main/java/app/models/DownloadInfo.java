/*
 * Mutable holder for an item's two stored locations, one for a zip and one for a song, plus an int
 * download flag; with no constructor, fields start null and 0 until set.
 */
package app.models;

public class DownloadInfo {
    public String zipUrlOffline;
    public String songUrlOffline;
    public int isDownloaded;

    public String getZipUrlOffline() {
        return zipUrlOffline;
    }

    public void setZipUrlOffline(String zipUrlOffline) {
        this.zipUrlOffline = zipUrlOffline;
    }

    public String getSongUrlOffline() {
        return songUrlOffline;
    }

    public void setSongUrlOffline(String songUrlOffline) {
        this.songUrlOffline = songUrlOffline;
    }

    public int getIsDownloaded() {
        return isDownloaded;
    }

    public void setIsDownloaded(int isDownloaded) {
        this.isDownloaded = isDownloaded;
    }
}
