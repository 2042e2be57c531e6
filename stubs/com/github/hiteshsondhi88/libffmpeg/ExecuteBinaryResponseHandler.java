// Stand-in for the libffmpeg Android library (com.github.hiteshsondhi88.libffmpeg, not served): the callback of
// FFmpeg.execute, called on the main thread; callers override what they need.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    /** One line of ffmpeg's output (its progress lines carry "time="). */
    public void onProgress(String message) {
    }

    /** ffmpeg exited with 0; message is its whole output. */
    public void onSuccess(String message) {
    }

    /** ffmpeg exited with another code or could not be started; message is its whole output. */
    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
