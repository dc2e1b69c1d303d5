package fm.jiecao.jcvideoplayer_lib;

/**
 * Stands in for JCVideoPlayer's user-action callback: the player reports each user action and
 * playback step here as a type code.
 */
public interface JCUserAction {
    int ON_CLICK_START_AUTO_COMPLETE = 2;
    int ON_CLICK_PAUSE = 3;
    int ON_CLICK_RESUME = 4;
    int ON_AUTO_COMPLETE = 6;
    int ON_ENTER_FULLSCREEN = 7;
    int ON_QUIT_FULLSCREEN = 8;

    void onEvent(int type, String url, int screen, Object... objects);
}
