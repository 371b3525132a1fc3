/*
 * Holds one local song for a song list: id, artist, title, file path, display name and duration
 * text, all set by the constructor. Only the playing flag has a setter, so a list can mark which
 * song is playing.
 */
package app.models;

public class AudioItem {
    public String id;
    public String artist;
    public String title;
    public String path;
    public String displayName;
    public String duration;
    public boolean playing;

    public AudioItem(String id, String artist, String title, String path, String displayName, String duration, boolean playing) {
        this.id = id;
        this.artist = artist;
        this.title = title;
        this.path = path;
        this.displayName = displayName;
        this.duration = duration;
        this.playing = playing;
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getDuration() {
        return duration;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
