package melvinex.videomaker.slowmotion.videotrim.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {

    void onTrimStarted();

    void getResult(Uri uri);

    /** The chosen range in ms; rangeChanged is true when the range differs from the whole video. */
    void getPosition(float currentPosition, float maxPosition, boolean rangeChanged);

    void cancelAction();

    void skipAction();

    void onError(String message);
}
