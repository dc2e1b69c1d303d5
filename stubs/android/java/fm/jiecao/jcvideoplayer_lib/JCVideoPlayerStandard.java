package fm.jiecao.jcvideoplayer_lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtatec.assistant.R;

/**
 * Stands in for JCVideoPlayerStandard: the player with a preview image, a title, a loading
 * spinner and a bottom progress line, whose controls follow the state. A start from the preview
 * asks first when the network is not Wi-Fi, then reports ON_CLICK_START_THUMB and plays.
 */
public class JCVideoPlayerStandard extends JCVideoPlayer {
    public ImageView thumbImageView;
    public ImageView coverImageView;
    public TextView titleTextView;
    public ProgressBar loadingProgressBar;
    public ProgressBar bottomProgressBar;

    public JCVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbImageView = (ImageView) findViewById(R.id.thumb);
        coverImageView = (ImageView) findViewById(R.id.cover);
        titleTextView = (TextView) findViewById(R.id.title);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading);
        bottomProgressBar = (ProgressBar) findViewById(R.id.bottom_progressbar);
        thumbImageView.setOnClickListener(this);
        coverImageView.setOnClickListener(this);
    }

    @Override
    public void setUp(String url, int screen, Object... objects) {
        super.setUp(url, screen, objects);
        if (objects != null && objects.length > 0) {
            titleTextView.setText(String.valueOf(objects[0]));
        }
    }

    @Override
    public void setUiWitStateAndScreen(int state) {
        super.setUiWitStateAndScreen(state);
        switch (state) {
            case 0:
                setAllControlsVisible(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, VISIBLE, INVISIBLE);
                // The start button gets a text label in this stub, while the library's
                // JCVideoPlayerStandard changes the button's image as the state changes.
                startButton.setText(R.string.jc_play);
                break;
            case 1:
                setAllControlsVisible(INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, VISIBLE, VISIBLE, INVISIBLE);
                break;
            case 2:
                setAllControlsVisible(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE);
                startButton.setText(R.string.jc_pause);
                break;
            case 5:
                setAllControlsVisible(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE);
                startButton.setText(R.string.jc_play);
                break;
            case 6:
                setAllControlsVisible(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, VISIBLE, INVISIBLE);
                startButton.setText(R.string.jc_replay);
                break;
            case 7:
                setAllControlsVisible(INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
                startButton.setText(R.string.jc_retry);
                break;
        }
    }

    public void setAllControlsVisible(int topCon, int bottomCon, int startBtn, int loadingPro,
                                      int thumbImg, int coverImg, int bottomPro) {
        topContainer.setVisibility(topCon);
        bottomContainer.setVisibility(bottomCon);
        startButton.setVisibility(startBtn);
        loadingProgressBar.setVisibility(loadingPro);
        thumbImageView.setVisibility(thumbImg);
        coverImageView.setVisibility(coverImg);
        bottomProgressBar.setVisibility(bottomPro);
    }

    @Override
    protected void setProgress(int percent) {
        super.setProgress(percent);
        bottomProgressBar.setProgress(percent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // In this stub the start button, the preview and the cover all start playback the same
        // way, and each start reports ON_CLICK_START_THUMB. In the library's player, the start
        // button reports ON_CLICK_START_ICON, or ON_CLICK_START_ERROR when starting again after an
        // error.
        if ((id == R.id.start || id == R.id.thumb || id == R.id.cover) && (currentState == 0 || currentState == 7)) {
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(getContext(), R.string.jc_no_url, Toast.LENGTH_SHORT).show();
                return;
            }
            checkNetPlay();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Off Wi-Fi, and not yet asked, shows the Wi-Fi dialog; otherwise reports the start and plays.
     */
    public void checkNetPlay() {
        if (!isWifiConnected() && !WIFI_TIP_DIALOG_SHOWED) {
            showWifiDialog();
            return;
        }
        onEvent(JCUserActionStandard.ON_CLICK_START_THUMB);
        startVideo();
    }

    private boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    public void showWifiDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.jc_tips_not_wifi)
                .setPositiveButton(R.string.jc_tips_not_wifi_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        WIFI_TIP_DIALOG_SHOWED = true;
                        onEvent(JCUserActionStandard.ON_CLICK_START_THUMB);
                        startVideo();
                    }
                })
                .setNegativeButton(R.string.jc_tips_not_wifi_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setUiWitStateAndScreen(0);
                    }
                })
                .show();
    }
}
