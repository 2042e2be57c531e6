// Stand-in for the libffmpeg Android library (com.github.hiteshsondhi88.libffmpeg, not served): instead of the
// bundled ffmpeg binary it runs Debian's /usr/bin/ffmpeg with the same arguments on a background thread and reports
// each output line, the whole output and the end on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the system ffmpeg on a plain thread and posts each output line and the final result to the
 * main thread; like the library, it allows only one command at a time.
 */
public class FFmpeg {

    static final String FFMPEG = "/usr/bin/ffmpeg";
    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean running;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Only checks that /usr/bin/ffmpeg is executable and never throws, while the library installs
     * its bundled binary and throws FFmpegNotSupportedException when the device's CPU is not
     * supported.
     */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        if (new File(FFMPEG).canExecute()) {
            handler.onSuccess();
        } else {
            handler.onFailure();
        }
    }

    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, you are only allowed to run single command at a time");
        }
        running = true;
        handler.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder output = new StringBuilder();
                int exitCode = -1;
                try {
                    List<String> args = new ArrayList<String>();
                    args.add(FFMPEG);
                    args.addAll(Arrays.asList(cmd));
                    Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String progressLine = line;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(progressLine);
                            }
                        });
                    }
                    reader.close();
                    exitCode = process.waitFor();
                } catch (Exception e) {
                    output.append(e.toString()).append('\n');
                }
                final boolean success = exitCode == 0;
                final String result = output.toString();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        running = false;
                        if (success) {
                            handler.onSuccess(result);
                        } else {
                            handler.onFailure(result);
                        }
                        handler.onFinish();
                    }
                });
            }
        }, "ffmpeg").start();
    }
}
