package photo.video.maker.music.slideshow.themes.Service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

// Skeleton: issue 7 (Music) fills this in.
public class MediaPlaybackService extends Service {

    public class LocalBinder extends Binder {
        public MediaPlaybackService getService() {
            return MediaPlaybackService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public void play() {
    }

    public void play(Uri uri, boolean isStream, String url, boolean looping, boolean startNow) {
    }

    public void loadMedia(Uri uri, boolean isStream, String url, boolean looping, boolean startNow) {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void seekTo(int position) {
    }

    public boolean isPlaying() {
        return false;
    }
}
