package g8;

import android.content.Context;

import xyz.doikki.videoplayer.controller.BaseVideoController;

/** The feed's player controller: no layout of its own, the page's TikTokView is its control component. */
public class PlaybackController extends BaseVideoController {
    public PlaybackController(Context context) {
        super(context);
    }

    public void setup() {
        setEnableOrientation(false);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    /** Preview clips play on any network, mobile data included. */
    @Override
    public boolean showNetWarning() {
        return false;
    }
}
