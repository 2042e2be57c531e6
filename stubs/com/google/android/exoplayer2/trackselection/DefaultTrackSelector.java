// Stand-in for ExoPlayer's com.google.android.exoplayer2.trackselection.DefaultTrackSelector (library not served).
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
