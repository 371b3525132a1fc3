/*
 * Describes one song: numeric id, name, an online and an offline location, a credit title and
 * text, an int download flag and a playing flag. Every field has a getter and setter and there is
 * no constructor, so an instance starts with null strings, 0 ints and false until filled.
 */
package app.models;

public class MusicTrack {
    public int songId;
    public String songName;
    public String songUrlOnline;
    public String songUrlOffline;
    /**
     * This title and text pair mirrors SongAttribution's title and attribution fields.
     */
    public String attributionTitle;
    public String attribution;
    public int isSongDownloaded;
    public boolean playing;

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSongUrlOnline() {
        return songUrlOnline;
    }

    public void setSongUrlOnline(String songUrlOnline) {
        this.songUrlOnline = songUrlOnline;
    }

    public String getSongUrlOffline() {
        return songUrlOffline;
    }

    public void setSongUrlOffline(String songUrlOffline) {
        this.songUrlOffline = songUrlOffline;
    }

    public String getAttributionTitle() {
        return attributionTitle;
    }

    public void setAttributionTitle(String attributionTitle) {
        this.attributionTitle = attributionTitle;
    }

    public String getAttribution() {
        return attribution;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    public int getIsSongDownloaded() {
        return isSongDownloaded;
    }

    public void setIsSongDownloaded(int isSongDownloaded) {
        this.isSongDownloaded = isSongDownloaded;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
