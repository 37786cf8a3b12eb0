package playback;

import android.content.Context;

import selection.DefaultSelector;

/** Stand-in for the video engine: makes players. */
public class PlayerFactory {

    public static StreamPlayer create(Context context, DefaultSelector trackSelector) {
        return new StreamPlayer();
    }
}
