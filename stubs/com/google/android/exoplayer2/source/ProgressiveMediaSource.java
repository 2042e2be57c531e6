// Stand-in for ExoPlayer's com.google.android.exoplayer2.source.ProgressiveMediaSource (library not served):
// the media a player is prepared with.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/**
 * Only keeps the factory and Uri: nothing is read, so a bad Uri raises no error.
 */
public class ProgressiveMediaSource {
    private final DefaultDataSourceFactory dataSourceFactory;
    private final Uri uri;

    ProgressiveMediaSource(DefaultDataSourceFactory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    public static class Factory {
        private final DefaultDataSourceFactory dataSourceFactory;

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(dataSourceFactory, uri);
        }
    }
}
