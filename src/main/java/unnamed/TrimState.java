/*
 * A plain holder for the trim selection. The setters check nothing, so isReady is the only place
 * that tests the path and the range together.
 */
package unnamed;

/** The video being trimmed and the selected range, in milliseconds. */
public class TrimState {
    private String videoPath;
    private int startMs;
    private int endMs;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getStartMs() {
        return startMs;
    }

    public void setStartMs(int startMs) {
        this.startMs = startMs;
    }

    public int getEndMs() {
        return endMs;
    }

    public void setEndMs(int endMs) {
        this.endMs = endMs;
    }

    /** A video is set and the range is not empty. */
    public boolean isReady() {
        // A start of 2000 with an end of 2000 is not ready; an end of 2001 is.
        return videoPath != null && endMs > startMs;
    }
}
