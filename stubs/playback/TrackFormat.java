package playback;

/** Stand-in for the video engine: a track's format, which it does not report. */
public class TrackFormat {
}
