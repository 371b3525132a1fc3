package common;

import android.content.Context;
import android.widget.VideoView;

/**
 * The share screen's player: a plain VideoView that ShareActivity creates in code and adds to its
 * root layout.
 */
public class VideoPlayerView extends VideoView {

    public VideoPlayerView(Context context) {
        super(context);
    }
}
