// Stand-in for MediaPlayer-Extended (net.protyposis.android.mediaplayer, not served): a video source that a player
// can open.
package net.protyposis.android.mediaplayer;

public interface MediaSource {
}
