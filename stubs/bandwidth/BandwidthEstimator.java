package bandwidth;

/** Stand-in for the video engine: the bandwidth meter, which a local file does not need. */
public class BandwidthEstimator {
}
