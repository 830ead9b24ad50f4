/*
 * Gives the absolute path of the ffmpeg binary inside the app's private files folder, where
 * FfmpegLoader writes it.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public final class FfmpegPaths {
    private FfmpegPaths() {
    }

    /** Where FfmpegLoader puts the ffmpeg binary: the app's files folder. */
    public static String getFfmpegPath(Context context) {
        return new File(context.getFilesDir(), "ffmpeg").getAbsolutePath();
    }
}
