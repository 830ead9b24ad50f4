/*
 * Checked exception that FfmpegLoader.load throws when the ffmpeg asset cannot be opened, before
 * any callback runs.
 */
package com.calsaro.audioconverter.videotomp3converter.mediaconverter.videolib.libffmpeg.exceptions;

/** Thrown when the app carries no ffmpeg for this device. */
public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
