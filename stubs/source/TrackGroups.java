package source;

/** Stand-in for the video engine: the track groups, which it does not report. */
public class TrackGroups {
}
