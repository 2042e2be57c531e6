/*
 * Loads a media source for a Uri without blocking the caller. The work runs on a new thread, and
 * the finished source or the exception is posted to the main looper, so the callback methods run
 * on the main thread.
 */
package melvinex.videomaker.slowmotion.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import net.protyposis.android.mediaplayer.MediaSource;
import net.protyposis.android.mediaplayer.UriSource;
import net.protyposis.android.mediaplayer.dash.DashSource;

public class Utils {

    /**
     * Receives the outcome of uriToMediaSourceAsync; both methods are invoked from the main
     * looper.
     */
    public interface MediaSourceAsyncCallbackHandler {
        void onMediaSourceLoaded(MediaSource mediaSource);

        void onException(Exception e);
    }

    /**
     * Builds the MediaSource for the uri on a background thread (a DashSource for a .mpd manifest, otherwise a
     * UriSource) and hands it, or the exception, to the callback on the main thread.
     */
    public static void uriToMediaSourceAsync(final Context context, final Uri uri, final MediaSourceAsyncCallbackHandler callback) {
        // Bound to the main looper rather than the caller's, so results reach the main thread
        // whichever thread made the request.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final MediaSource mediaSource;
                    String path = uri.getPath();
                    // Only the path part of the Uri is tested, so a query does not hide the
                    // suffix: "a.mpd?x=1" still takes the DashSource branch. A Uri with no path
                    // takes the UriSource branch.
                    if (path != null && path.endsWith(".mpd")) {
                        mediaSource = new DashSource(context, uri);
                    } else {
                        mediaSource = new UriSource(context, uri);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onMediaSourceLoaded(mediaSource);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onException(e);
                        }
                    });
                }
            }
        }).start();
    }
}
