package selection;

import bandwidth.BandwidthEstimator;

/** Stand-in for the video engine: adaptive track selection, which one local track does not need. */
public class AdaptiveSelection {

    public static class Factory {

        public Factory(BandwidthEstimator bandwidthEstimator) {
        }
    }
}
