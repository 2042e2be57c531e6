// Stand-in for ExoPlayer's com.google.android.exoplayer2.upstream.DefaultDataSourceFactory (library not served).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Only stores both arguments and never opens data.
 */
public class DefaultDataSourceFactory {
    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }
}
