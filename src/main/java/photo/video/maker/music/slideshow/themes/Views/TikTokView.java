/*
 * A video overlay control for a VideoView controller. It shows the thumbnail, play button and
 * buffering spinner according to the play state and displays the remaining playback time. Tapping
 * the view toggles play through the attached ControlWrapper, and onTouchEvent turns a short,
 * nearly still touch into that click. A runnable that reschedules itself on a Handler refreshes
 * the countdown each second; it is stopped on detach and restarted on attach. Until attach
 * supplies a player, both the tap and the countdown do nothing.
 */
package photo.video.maker.music.slideshow.themes.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.player.VideoView;

import photo.video.maker.music.slideshow.themes.R;

public class TikTokView extends FrameLayout implements IControlComponent {
    public ControlWrapper player;


    /**
     * Where the last ACTION_DOWN landed, compared on ACTION_UP to tell a tap from a drag.
     */
    public int touchDownX=0;
    public int touchDownY=0;
    /**
     * Created on the thread that builds the view, normally the main thread, so the countdown can
     * update durationView directly.
     */
    public final Handler handler = new Handler();
    public final int updateIntervalMs =1000;
    /** The countdown update; it runs while the view is attached to a window. */
    public final Runnable countdownTask;


    public ImageView playButton;
    public ImageView thumbView;
    public TextView durationView;
    public ProgressBar bufferingView;
    public LinearLayout creationLayout;

    /**
     * The system's scaled distance below which finger movement still counts as a tap.
     */
    public int touchSlop;



    public TikTokView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_tiktok_controller, this, true);
        thumbView = findViewById(R.id.iv_thumb);
        playButton = findViewById(R.id.play_btn);
        bufferingView = findViewById(R.id.prgBuffering);
        durationView = findViewById(R.id.txt_duration);
        creationLayout = findViewById(R.id.lin_creation);
        // Stays disabled until the player reports playing or paused.
        creationLayout.setEnabled(false);
        this.setOnClickListener(new OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                try {
                     if(player!=null){
                        player.togglePlay();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Reschedules itself on every run, so the countdown refreshes about once a second while a
        // player is attached. It stops when the view leaves its window and starts again when the
        // view is attached.
        countdownTask = new Runnable() {

            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                try {
                    if(player!=null){
                        // Remaining time is duration minus position. Example: 30000 ms minus 12400
                        // ms leaves 17600 ms, which shows as "0:17".
                        long  duration = player.getDuration()-player.getCurrentPosition();
                        durationView.setText(formatTime(duration));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Schedule the next update
                handler.postDelayed(this, updateIntervalMs);
            }
        };
        // Started here already. onAttachedToWindow removes this post before scheduling again, so
        // only one chain runs.
        handler.postDelayed(countdownTask, updateIntervalMs);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without this removal, the constructor's post and this one would form two chains and
        // update twice a second.
        handler.removeCallbacks(countdownTask);
        handler.postDelayed(countdownTask, updateIntervalMs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the refresh while the view is off-screen. The next attach starts it again.
        handler.removeCallbacks(countdownTask);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case VideoView.STATE_IDLE:
                Log.e("TIKTOKVIEW","STATE_IDLE "+hashCode());
                thumbView.setVisibility(VISIBLE);
                creationLayout.setEnabled(false);
                bufferingView.setVisibility(VISIBLE);
                break;
            case VideoView.STATE_PLAYING:
                Log.e("TIKTOKVIEW","STATE_PLAYING "+hashCode());
                thumbView.setVisibility(GONE);
                creationLayout.setEnabled(true);
                playButton.setVisibility(GONE);
                bufferingView.setVisibility(GONE);
                break;
            case VideoView.STATE_BUFFERING:
                // buffering
                bufferingView.setVisibility(VISIBLE);
                break;
            case VideoView.STATE_PAUSED:
                Log.e("TIKTOKVIEW","STATE_PAUSED "+hashCode());
                thumbView.setVisibility(GONE);
                creationLayout.setEnabled(true);
                playButton.setVisibility(VISIBLE);
                break;
            // Only a toast is shown; the thumbnail, spinner and buttons keep whatever state they
            // had.
            case VideoView.STATE_ERROR:
                Log.e("TIKTOKVIEW","STATE_ERROR "+hashCode());
                Toast toast = Toast.makeText(getContext(), "Something went wrong, please try again later", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;
            case VideoView.STATE_BUFFERED:
                // buffered
                bufferingView.setVisibility(GONE);
                break;
            case VideoView.STATE_PREPARED:
                Log.e("TIKTOKVIEW","STATE_PREPARED "+hashCode());
                break;
        }
    }

    @Override
    public void attach(@NonNull ControlWrapper player) {
        this.player = player;
    }

    /**
     * Left empty: this component reacts only to play states and touches, not to controller
     * visibility, locking or progress.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible, Animation animation) {

    }

    @Override
    public void onLockStateChanged(boolean isLocked) {

    }

    @Override
    public void onPlayerStateChanged(int playerState) {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setProgress(int duration, int position) {

    }


    /**
     * Example: 125000 ms gives 125 s, so 2 minutes and 5 seconds, padded to "2:05". Minutes are
     * not padded, so 3725000 ms gives "62:05". After the modulo, non-negative seconds are below
     * 60, so the substring keeps both digits.
     */
    public final String formatTime(long milliseconds) {
        long seconds = milliseconds / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;

        String secondsString = Long.toString(seconds);
        if (secondsString.length() >= 2) {
            secondsString = secondsString.substring(0, 2);
        } else {
            secondsString = "0" + secondsString;
        }

        String timeString = minutes + ":" + secondsString;
        return timeString;
    }


    public void getDuration() {
        player.getCurrentPosition();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();

                return true;
            }
            case MotionEvent.ACTION_UP: {
                int currentX = (int) event.getX();
                int currentY = (int) event.getY();

                if (Math.abs(currentX - touchDownX) < touchSlop && Math.abs(currentY - touchDownY) < touchSlop) {
                    performClick();
                }
                break;
            }
        }
        return false;
    }


}
