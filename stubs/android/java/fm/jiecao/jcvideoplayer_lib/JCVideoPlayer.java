package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtatec.assistant.R;

/**
 * Stands in for JCVideoPlayer (lipangit), the inline list player: plain views, the states
 * (0 normal, 1 preparing, 2 playing, 5 paused, 6 completed, 7 error), the user-action events
 * and full screen, playing through JCMediaManager's android MediaPlayer. One player plays at a
 * time, and one static listener gets the events of all players, as in the library.
 */
public abstract class JCVideoPlayer extends FrameLayout implements View.OnClickListener {
    public static final int SCREEN_WINDOW_FULLSCREEN = 2;
    public static boolean WIFI_TIP_DIALOG_SHOWED = false;
    protected static JCUserAction JC_USER_EVENT;
    protected static JCVideoPlayer current;
    private static JCVideoPlayer fullscreenPlayer;

    /**
     * State 3, buffering, is never set in this stub, unlike the library's player.
     */
    public int currentState = -1;
    public int currentScreen = -1;
    public String url;
    public Object[] objects;
    public int widthRatio = 0;
    public int heightRatio = 0;
    public ViewGroup topContainer, bottomContainer;
    public SeekBar progressBar;
    public TextView startButton;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;
    private int normalScreen;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            MediaPlayer mediaPlayer = JCMediaManager.instance().mediaPlayer;
            if (currentState == 2 && current == JCVideoPlayer.this && mediaPlayer != null) {
                int duration = mediaPlayer.getDuration();
                setProgress(duration > 0 ? mediaPlayer.getCurrentPosition() * 100 / duration : 0);
                handler.postDelayed(this, 300);
            }
        }
    };

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.jc_layout_standard, this);
        startButton = (TextView) findViewById(R.id.start);
        progressBar = (SeekBar) findViewById(R.id.progress);
        topContainer = (ViewGroup) findViewById(R.id.layout_top);
        bottomContainer = (ViewGroup) findViewById(R.id.layout_bottom);
        startButton.setOnClickListener(this);
        findViewById(R.id.fullscreen).setOnClickListener(this);
    }

    public static void setJcUserAction(JCUserAction jcUserEvent) {
        JC_USER_EVENT = jcUserEvent;
    }

    /**
     * Leaves full screen; true when there was a full-screen player to leave.
     */
    public static boolean backPress() {
        if (fullscreenPlayer != null) {
            fullscreenPlayer.onEvent(JCUserAction.ON_QUIT_FULLSCREEN);
            fullscreenPlayer.quitFullscreen();
            return true;
        }
        return false;
    }

    public static void releaseAllVideos() {
        if (fullscreenPlayer != null) {
            fullscreenPlayer.quitFullscreen();
        }
        if (current != null) {
            current.setUiWitStateAndScreen(0);
        }
    }

    public void setUp(String url, int screen, Object... objects) {
        this.url = url;
        this.objects = objects;
        this.currentScreen = screen;
        setUiWitStateAndScreen(0);
    }

    /**
     * Prepares url in the media manager; the player that played before goes back to normal.
     */
    public void startVideo() {
        if (current != null && current != this) {
            current.setUiWitStateAndScreen(0);
        }
        current = this;
        setUiWitStateAndScreen(1);
        JCMediaManager.instance().prepare(url, this);
    }

    public void setUiWitStateAndScreen(int state) {
        currentState = state;
        if (state == 2) {
            startProgressTimer();
        } else {
            handler.removeCallbacks(progressTask);
        }
        if ((state == 0 || state == 7) && current == this) {
            JCMediaManager.instance().release();
            current = null;
        }
    }

    public void startProgressTimer() {
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    protected void setProgress(int percent) {
        progressBar.setProgress(percent);
    }

    @Override
    public void onClick(View v) {
        // A start click in state 0 or 7 does nothing in this stub, whereas the library's player
        // starts the video there, first showing the Wi-Fi dialog when on mobile data.
        if (v.getId() == R.id.start) {
            if (currentState == 2) {
                onEvent(JCUserAction.ON_CLICK_PAUSE);
                JCMediaManager.instance().mediaPlayer.pause();
                setUiWitStateAndScreen(5);
            } else if (currentState == 5) {
                onEvent(JCUserAction.ON_CLICK_RESUME);
                JCMediaManager.instance().mediaPlayer.start();
                setUiWitStateAndScreen(2);
            } else if (currentState == 6) {
                onEvent(JCUserAction.ON_CLICK_START_AUTO_COMPLETE);
                startVideo();
            }
        } else if (v.getId() == R.id.fullscreen) {
            if (fullscreenPlayer == this) {
                backPress();
            } else if (currentState == 2 || currentState == 5) {
                onEvent(JCUserAction.ON_ENTER_FULLSCREEN);
                startWindowFullscreen();
            }
        }
    }

    public void onPrepared() {
        JCMediaManager.instance().mediaPlayer.start();
        setUiWitStateAndScreen(2);
    }

    public void onAutoCompletion() {
        onEvent(JCUserAction.ON_AUTO_COMPLETE);
        if (fullscreenPlayer == this) {
            quitFullscreen();
        }
        setUiWitStateAndScreen(6);
    }

    public void onError(int what, int extra) {
        setUiWitStateAndScreen(7);
    }

    public void showWifiDialog() {
    }

    public void onEvent(int type) {
        if (JC_USER_EVENT != null && url != null) {
            JC_USER_EVENT.onEvent(type, url, currentScreen, objects);
        }
    }

    /**
     * Moves this view over the whole activity in landscape; quitFullscreen puts it back.
     */
    public void startWindowFullscreen() {
        // This stub moves this same view into the content view, whereas the library adds a new
        // player of the same class there and leaves this one where it was.
        if (!(getContext() instanceof Activity) || getParent() == null) {
            return;
        }
        Activity activity = (Activity) getContext();
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        normalScreen = currentScreen;
        normalParent.removeView(this);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        currentScreen = SCREEN_WINDOW_FULLSCREEN;
        fullscreenPlayer = this;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    private void quitFullscreen() {
        ((ViewGroup) getParent()).removeView(this);
        normalParent.addView(this, normalIndex, normalParams);
        currentScreen = normalScreen;
        fullscreenPlayer = null;
        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (currentScreen != SCREEN_WINDOW_FULLSCREEN && widthRatio != 0 && heightRatio != 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * heightRatio / widthRatio, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A sideways flick of the device puts the playing player into full screen.
     */
    public static class JCAutoFullscreenListener implements SensorEventListener {
        private long lastAutoFullscreenTime;

        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            if (Math.abs(x) > 10 && Math.abs(x) < 15 && Math.abs(y) < 1.5
                    && System.currentTimeMillis() - lastAutoFullscreenTime > 2000) {
                lastAutoFullscreenTime = System.currentTimeMillis();
                if (current != null && fullscreenPlayer == null && (current.currentState == 2 || current.currentState == 5)) {
                    current.onEvent(JCUserAction.ON_ENTER_FULLSCREEN);
                    current.startWindowFullscreen();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
