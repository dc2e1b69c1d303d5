package fm.jiecao.jcvideoplayer_lib;

import android.media.MediaPlayer;

/**
 * Stands in for JCVideoPlayer's media manager: one android MediaPlayer for the player that plays
 * now, its prepared, completion and error callbacks handed back to that player. Nothing is drawn.
 */
public class JCMediaManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private static JCMediaManager instance;
    public MediaPlayer mediaPlayer;
    private JCVideoPlayer player;

    public static synchronized JCMediaManager instance() {
        if (instance == null) {
            instance = new JCMediaManager();
        }
        return instance;
    }

    /**
     * Prepares on the calling thread, whereas the library's manager prepares on a background
     * handler thread of its own.
     */
    void prepare(String url, JCVideoPlayer player) {
        release();
        this.player = player;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            player.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        player = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (player != null) {
            player.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (player != null) {
            player.onAutoCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (player != null) {
            player.onError(what, extra);
        }
        return true;
    }
}
