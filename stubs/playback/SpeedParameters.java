package playback;

/** Stand-in for the video engine: the playback parameters it would report. */
public class SpeedParameters {
}
