// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.LogMessage (library not served): one line of ffmpeg's output.
package com.arthenica.mobileffmpeg;

public class LogMessage {
    private final String text;

    LogMessage(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
