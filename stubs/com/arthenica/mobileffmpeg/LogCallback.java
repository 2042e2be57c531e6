// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.LogCallback (library not served).
package com.arthenica.mobileffmpeg;

public interface LogCallback {
    void apply(LogMessage message);
}
