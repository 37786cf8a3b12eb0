package playback;

import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import source.ExtractedMediaSource;

/**
 * Stand-in for the video engine's player (decoder and renderer): on the main looper it opens the
 * source, reads its first bytes and tells its listeners that it is ready, or that it failed when
 * they are no container it knows. Nothing is decoded or drawn.
 */
public class StreamPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<PlayerControl.Listener> listeners = new ArrayList<>();
    private ExtractedMediaSource source;
    private boolean playWhenReady;
    private int playbackState;
    private float speed = 1f;

    public void prepare(ExtractedMediaSource mediaSource) {
        source = mediaSource;
        handler.post(this::load);
    }

    private void load() {
        String container = null;
        IOException failure = null;
        try {
            container = source.open();
        } catch (IOException e) {
            failure = e;
        }
        if (container == null) {
            Log.e("StreamPlayer", "no container found", failure);
            for (PlayerControl.Listener listener : new ArrayList<>(listeners)) {
                listener.onPlayerError(new PlaybackError("Unrecognized input format", failure));
            }
        } else {
            playbackState = PlayerControl.STATE_READY;
            for (PlayerControl.Listener listener : new ArrayList<>(listeners)) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }
    }

    public void addListener(PlayerControl.Listener listener) {
        listeners.add(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void setPlaybackParams(PlaybackParams params) {
        speed = params.getSpeed();
    }

    public float getSpeed() {
        return speed;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        if (source != null) {
            try {
                source.release();
            } catch (IOException e) {
                Log.e("StreamPlayer", "release", e);
            }
        }
    }
}
