// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.FFmpeg (library not served): runs Debian's ffmpeg
// executable on the same arguments, synchronously, and returns its exit code (0 = Config.RETURN_CODE_SUCCESS).
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts ffmpeg from the PATH as a child process, whose stdout and stderr are merged and sent line
 * by line to the log callback, while mobile-ffmpeg runs its bundled ffmpeg inside the app's own
 * process.
 */
public class FFmpeg {
    static final String EXECUTABLE = "ffmpeg";
    // exit code of an ffmpeg run that was stopped before it ended
    static final int RETURN_CODE_CANCEL = 255;

    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<String>();
        command.add(EXECUTABLE);
        command.addAll(Arrays.asList(arguments));
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.redirectErrorStream(true);
        builder.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
        Process process;
        try {
            process = builder.start();
        } catch (IOException e) {
            log(e.toString());
            return 1;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                log(line);
            }
            return process.waitFor();
        } catch (IOException e) {
            process.destroy();
            log(e.toString());
            return 1;
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            return RETURN_CODE_CANCEL;
        }
    }

    private static void log(String line) {
        LogCallback callback = Config.logCallback;
        if (callback != null) {
            callback.apply(new LogMessage(line));
        }
    }
}
