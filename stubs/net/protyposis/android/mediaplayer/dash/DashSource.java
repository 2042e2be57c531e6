// Stand-in for MediaPlayer-Extended (net.protyposis.android.mediaplayer, not served): a source described by a DASH
// manifest (.mpd).
package net.protyposis.android.mediaplayer.dash;

import android.content.Context;
import android.net.Uri;

import net.protyposis.android.mediaplayer.UriSource;

public class DashSource extends UriSource {

    public DashSource(Context context, Uri uri) {
        super(context, uri);
    }
}
