/*
 * Plays a small encrypted MP4 head opened through Main's tap, on the stub engine. It checks that
 * the right key reaches the ready state, the speed button cycles, close finishes the activity, a
 * wrong key shows a toast and finishes, and a demo closes after 30 s.
 */
package com.valrotec.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.ttdsoft.player.R;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import playback.PlayerControl;
import playback.StreamPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Player open(int[] key, String extra) throws Exception {
        Fixtures.video(tmp.getRoot(), "clip.mp4", key, Fixtures.videoLicence(extra));
        Player player = Robolectric.buildActivity(Player.class, Fixtures.tap(Fixtures.pick(tmp.getRoot()), "clip.mp4")).setup().get();
        // Runs the main-looper tasks posted during start-up before any check reads the engine.
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    /**
     * Shared with UsbTest: the engine is ready, no error toast was shown, and the activity is not
     * finishing.
     */
    static void assertPlays(Player player) {
        // The engine is the one the activity set on the stub PlayerView.
        StreamPlayer engine = ((PlayerView) player.findViewById(R.id.player_view)).getPlayer();
        assertEquals(PlayerControl.STATE_READY, engine.getPlaybackState());
        assertFalse(ShadowToast.showedToast("Not an Encrypted Video!"));
        assertFalse(player.isFinishing());
    }

    @Test
    public void playsCyclesTheSpeedAndCloses() throws Exception {
        Player player = open(Fixtures.KEY, "");
        assertPlays(player);
        TextView speed = player.findViewById(R.id.speed);
        StreamPlayer engine = ((PlayerView) player.findViewById(R.id.player_view)).getPlayer();
        // Five clicks from 1x pass 1.25, 1.5, 1.75 and 2 and then wrap back to 1x; each label must
        // match the engine's speed.
        for (String label : new String[] {"1.25x", "1.5x", "1.75x", "2x", "1x"}) {
            speed.performClick();
            assertEquals(label, speed.getText().toString());
            assertEquals(Float.parseFloat(label.replace("x", "")), engine.getSpeed(), 0f);
        }
        player.findViewById(R.id.exo_close).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void aVideoUnderAnotherKeyToastsAndCloses() throws Exception {
        int[] otherKey = Fixtures.KEY.clone();
        // Raising the first key byte from 1 to 2 makes the licence's key fail to recover the
        // header.
        otherKey[0]++;
        Player player = open(otherKey, "");
        assertEquals("Not an Encrypted Video!", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    @Test
    public void aDemoShowsTheNoticeAndClosesAfter30Seconds() throws Exception {
        Fixtures.assertDemoCloses(open(Fixtures.KEY, ",\"demo\":true"));
    }
}
