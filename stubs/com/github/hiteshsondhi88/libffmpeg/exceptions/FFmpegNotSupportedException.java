// Stand-in for the libffmpeg Android library (com.github.hiteshsondhi88.libffmpeg, not served): thrown by
// FFmpeg.loadBinary when the device cannot run ffmpeg.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
}
