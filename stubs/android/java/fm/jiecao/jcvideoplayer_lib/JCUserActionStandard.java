package fm.jiecao.jcvideoplayer_lib;

/**
 * Stands in for JCVideoPlayer's user-action callback of the standard player, with its two extra
 * type codes.
 */
public interface JCUserActionStandard extends JCUserAction {
    int ON_CLICK_START_THUMB = 101;
    int ON_CLICK_BLANK = 102;
}
