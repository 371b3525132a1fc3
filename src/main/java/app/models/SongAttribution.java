/*
 * Credit pair for AttributionAdapter: a title and the attribution text shown under it.
 */
package app.models;

public class SongAttribution {
    public String title;
    public String attribution;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAttribution() {
        return attribution;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }
}
