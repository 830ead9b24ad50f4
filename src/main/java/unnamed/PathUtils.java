/*
 * Builds output locations: a VideoToMp3 folder on external storage and, for any video path, the
 * MP3 path that belongs with it in that folder.
 */
package unnamed;

import android.os.Environment;

import java.io.File;

public final class PathUtils {
    private PathUtils() {
    }

    /** The app's output folder under external storage, created when missing. */
    public static File getOutputDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "VideoToMp3");
        // The result is ignored: mkdirs returns false both when the folder already exists and when
        // it cannot be made.
        dir.mkdirs();
        return dir;
    }

    /** The MP3 that converting this video writes: the video's name with ".mp3", in the output folder. */
    public static String getRealPath(String videoPath) {
        String name = new File(videoPath).getName();
        int dot = name.lastIndexOf('.');
        // Only the last extension is dropped, so holiday.clip.mp4 becomes holiday.clip.mp3. A name
        // whose only dot is the first character, such as .mp4, keeps the whole name and becomes
        // .mp4.mp3.
        return new File(getOutputDir(), (dot > 0 ? name.substring(0, dot) : name) + ".mp3").getAbsolutePath();
    }
}
