/*
 * Builds an explicit Intent for PhotoPickerActivity; the setters store the maximum photo count and
 * the show-camera flag as extras under that activity's keys.
 */
package melvinex.videomaker.slowmotion.videomaker.slideshow.utils;

import android.content.Context;
import android.content.Intent;

import melvinex.videomaker.slowmotion.videomaker.slideshow.PhotoPickerActivity;

public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context packageContext) {
        super(packageContext, PhotoPickerActivity.class);
    }

    public void setPhotoCount(int photoCount) {
        putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, photoCount);
    }

    public void setShowCamera(boolean showCamera) {
        putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, showCamera);
    }
}
