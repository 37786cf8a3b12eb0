package video;

import android.view.Surface;

import decoder.DecoderStats;
import playback.TrackFormat;

/** Stand-in for the video engine: the video renderer's events. */
public interface VideoEventListener {

    void onDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    void onVideoEnabled(DecoderStats counters);

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void onInputFormatChanged(TrackFormat format);

    void onRenderedFirstFrame(Surface surface);

    void onVideoDisabled(DecoderStats counters);

    void onDroppedFrames(int count, long elapsedMs);
}
