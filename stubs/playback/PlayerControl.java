package playback;

import selection.SelectionArray;
import source.TrackGroups;

/** Stand-in for the video engine: the player's states and the listener it reports to. */
public interface PlayerControl {

    int STATE_READY = 3;

    interface Listener {

        void onTimelineChanged(MediaTimeline timeline, Object manifest, int reason);

        void onTracksChanged(TrackGroups trackGroups, SelectionArray trackSelections);

        void onPlaybackParametersChanged(SpeedParameters playbackParameters);

        void onShuffleModeEnabledChanged(boolean shuffleModeEnabled);

        void onSeekProcessed();

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onRepeatModeChanged(int repeatMode);

        void onLoadingChanged(boolean isLoading);

        void onPositionDiscontinuity(int reason);

        void onPlayerError(PlaybackError error);
    }
}
