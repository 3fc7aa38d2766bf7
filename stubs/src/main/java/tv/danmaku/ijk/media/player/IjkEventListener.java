// Stand-in for the ijkplayer library (befovy's fork used by fijkplayer; not served): only the
// members this app calls. Receives the player's events: what is the event code, arg1/arg2/obj its
// values (see IjkMediaPlayer).
package tv.danmaku.ijk.media.player;

public interface IjkEventListener {
    void onEvent(IjkMediaPlayer mp, int what, int arg1, int arg2, Object obj);
}
