// Stands in for FFmpegAndroid's exception (com.github.hiteshsondhi88.libffmpeg), thrown while a command runs.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
