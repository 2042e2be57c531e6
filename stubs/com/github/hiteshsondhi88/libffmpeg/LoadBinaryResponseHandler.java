// Stand-in for the libffmpeg Android library (com.github.hiteshsondhi88.libffmpeg, not served): the callback of
// FFmpeg.loadBinary; callers override what they need.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onSuccess() {
    }

    public void onFailure() {
    }
}
