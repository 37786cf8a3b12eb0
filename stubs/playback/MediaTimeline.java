package playback;

/** Stand-in for the video engine: the media timeline, which it does not report. */
public class MediaTimeline {
}
