package playback;

/** Stand-in for the video engine: why playback failed. */
public class PlaybackError extends Exception {

    public PlaybackError(String message, Throwable cause) {
        super(message, cause);
    }
}
