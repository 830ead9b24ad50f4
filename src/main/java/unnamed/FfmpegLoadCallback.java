/*
 * Callback for FfmpegLoader.load, which calls only onStart and then exactly one of onFailure or
 * onFinish.
 */
package unnamed;

/** Hears how putting the ffmpeg binary in place goes. */
public interface FfmpegLoadCallback {
    void onMessage(String message);

    void onStart();

    void onFailure();

    void onOutput(String output);

    void onFinish();
}
