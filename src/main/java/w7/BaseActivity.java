package w7;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import xyz.doikki.videoplayer.player.VideoView;

/** A screen around one video player: sets the layout, lets the subclass build its views, and pauses,
 *  resumes and releases the player with the screen. */
public abstract class BaseActivity<T extends VideoView> extends AppCompatActivity {
    public T player;

    public abstract int getLayoutId();

    public abstract int getTitleRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
    }

    public void initView() {
    }

    public void initBaseViews() {
        setTitle(getTitleRes());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) player.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) player.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) player.release();
    }
}
