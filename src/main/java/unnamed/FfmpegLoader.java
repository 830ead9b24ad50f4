/*
 * Copies the bundled "ffmpeg" asset to the path FfmpegPaths gives and makes it executable, all on
 * the calling thread. A missing asset throws FFmpegNotSupportedException before any callback.
 * Otherwise onStart fires, followed by exactly one of onFailure (for any I/O error while copying
 * or setting the executable bit) or onFinish.
 */
package unnamed;

import android.content.Context;

import com.calsaro.audioconverter.videotomp3converter.mediaconverter.videolib.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies the ffmpeg binary that the app carries as its asset "ffmpeg" to where it can run. */
public class FfmpegLoader {
    private final Context context;

    private FfmpegLoader(Context context) {
        this.context = context;
    }

    public static FfmpegLoader getInstance(Context context) {
        // Every call makes a new loader; no instance is kept between calls.
        return new FfmpegLoader(context);
    }

    public void load(FfmpegLoadCallback callback) throws FFmpegNotSupportedException {
        InputStream in;
        try {
            in = context.getAssets().open("ffmpeg");
        } catch (IOException e) {
            throw new FFmpegNotSupportedException("No ffmpeg for this device");
        }
        callback.onStart();
        File target = new File(FfmpegPaths.getFfmpegPath(context));
        // Declares the already opened asset stream again so try-with-resources closes it together
        // with the output file, including on failure.
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // With a non-empty buffer, read blocks for at least one byte or returns -1 at the end,
            // so the loop stops only at end of stream.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Thrown inside the try block so the catch turns a failed chmod into onFailure as
            // well.
            if (!target.setExecutable(true)) {
                throw new IOException("Cannot make " + target + " executable");
            }
        } catch (IOException e) {
            callback.onFailure();
            return;
        }
        callback.onFinish();
    }
}
