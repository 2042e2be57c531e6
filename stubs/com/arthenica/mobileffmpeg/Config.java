// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.Config (library not served): the success code
// FFmpeg.execute returns and the log callback that gets each line of ffmpeg's output.
package com.arthenica.mobileffmpeg;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;

    static volatile LogCallback logCallback;

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }
}
