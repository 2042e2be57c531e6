package melvinex.videomaker.slowmotion.videotrim.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {

    void onTrimStarted();

    void getResult(Uri uri);

    /** The chosen range in ms; dir is true when the range differs from the whole video. */
    void getPosition(float currentPosition, float maxPosition, boolean dir);

    void cancelAction();

    void skipAction();

    void onError(String message);
}
