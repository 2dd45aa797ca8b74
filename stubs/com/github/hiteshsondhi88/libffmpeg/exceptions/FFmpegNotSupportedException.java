// Stands in for FFmpegAndroid's exception (com.github.hiteshsondhi88.libffmpeg) for a device that cannot run ffmpeg.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
