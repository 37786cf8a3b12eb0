/*
 * Plays an AES-CTR encrypted video, either from a content URI or, when the pd extra is set, from
 * an entry found under the USB root. onCreate pulls the key and IV bytes out of the licence JSON
 * sent as the json extra and builds the player with an adaptive track selector. It then gives the
 * cipher, key, IV and whichever source it opened to EncryptedDataSourceFactory, which feeds the
 * ExtractedMediaSource that is prepared. videoUri and appContext are static and set in onCreate,
 * so openVideoStream works from outside an instance, and the newest Player overrides both. Any
 * playback error shows a message and closes the screen, and onDestroy releases the player.
 */
package com.valrotec.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ttdsoft.player.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import source.ExtractedMediaSource;
import source.TrackGroups;

import usb.UsbEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import playback.MediaTimeline;
import playback.PlaybackError;
import playback.PlayerControl;
import playback.PlayerFactory;
import playback.SpeedParameters;
import playback.StreamPlayer;
import playback.TrackFormat;

import decoder.DecoderStats;

import extractor.ExtractorsProvider;

import selection.AdaptiveSelection;
import selection.DefaultSelector;
import selection.SelectionArray;

import bandwidth.BandwidthEstimator;

import support.EncryptedDataSourceFactory;

import video.VideoEventListener;

public class Player extends Activity implements VideoEventListener {

    /**
     * Created in onCreate and released in onDestroy.
     */
    private StreamPlayer exoPlayer;
    private com.google.android.exoplayer2.ui.PlayerView playerView;
    /**
     * Static, like appContext, so openVideoStream can reach the video opened last. A newer Player
     * replaces both.
     */
    private static Uri videoUri;
    private boolean protectedMode;
    private static Context appContext;

    /**
     * Stays null if the AES/CTR/NoPadding transformation is unavailable, because that exception is
     * only logged.
     */
    private Cipher cipher;

    /**
     * Opens a fresh stream on the static videoUri through the static context, so a Player's
     * onCreate must have run first.
     */
    public static InputStream openVideoStream() throws FileNotFoundException {
        return appContext.getContentResolver().openInputStream(videoUri);
    }
    /**
     * Each integer is narrowed to its low 8 bits, so 200 becomes -56 and 256 becomes 0. An entry
     * that cannot be read as an int throws JSONException.
     */
    private byte[] toByteArray(JSONArray jsonArray) throws JSONException {
        byte[] byteArray = new byte[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            byteArray[i] = (byte) jsonArray.getInt(i);
        }
        return byteArray;
    }

    private void closePlayer(){
        finish();
    }

    /**
     * Cycles 1, 1.25, 1.5, 1.75, 2 and back to 1, keeping the label in step. The exact float
     * comparisons hold because every speed set here is exactly representable in binary. A speed
     * outside the list is left as it is but still reapplied.
     */
    private void cycleSpeed(PlaybackParams params,TextView speed,View v){
        float sp=params.getSpeed();
        if(sp == 1f){
            params.setSpeed(1.25f);
            speed.setText("1.25x");
        }
        else if(sp == 1.25f){
            params.setSpeed(1.5f);
            speed.setText("1.5x");
        }
        else if(sp == 1.5f){
            params.setSpeed(1.75f);
            speed.setText("1.75x");
        }
        else if(sp == 1.75f){
            params.setSpeed(2f);
            speed.setText("2x");
        }
        else if(sp == 2f){
            params.setSpeed(1f);
            speed.setText("1x");
        }
        exoPlayer.setPlaybackParams(params);
    }

    /**
     * None of the VideoEventListener callbacks acts on its event; the bodies are empty.
     */
    @Override
    public void onDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onVideoEnabled(DecoderStats decoderCounters) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public void onInputFormatChanged(TrackFormat format) {

    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {

    }

    @Override
    public void onVideoDisabled(DecoderStats decoderCounters) {

    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {

    }

    private void onCloseClicked(View view) {
        finish();
    }


    public void showToast(String message){
        Toast.makeText(this,message,Toast.LENGTH_LONG).show();
    }
    private static void dismissDialog(DialogInterface dialog, int which) {
        // Do nothing;
    }

    private void showDemoNotice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("You are viewing a DEMO file");
        builder.setMessage("The Window will close after 30 Secs, \nfor Full version go to www.fullversion.example");
        builder.setPositiveButton("OK", Player::dismissDialog);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_player);
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide nav bar


        // Bundle.getBoolean gives false when pd is absent, which selects the content URI branch.
        protectedMode = getIntent().getExtras().getBoolean("pd");
        // Kept statically for openVideoStream, together with videoUri.
        appContext = this;

        Bundle extras = getIntent().getExtras();
        String receivedString = extras.getString("link");

        if(extras.getBoolean("demo")){
            Handler handler = new Handler();
            handler.postDelayed(this::closePlayer, 30000);
            showDemoNotice();
        }

        // video uri
        Log.e("Player",receivedString);
        videoUri = Uri.parse(receivedString);

        InputStream inputStream = null;

        String json_data = getIntent().getExtras().getString("json");
        JSONArray keyData;
        JSONArray ivData;

        // getting the encrypt data
        try {
            // Main already checked that both data arrays exist before starting this activity, so
            // these lookups are expected to succeed.
            JSONObject jsonObject = new JSONObject(json_data);
            JSONObject a = jsonObject.getJSONObject("a");
            JSONObject b = jsonObject.getJSONObject("b");
            keyData = a.getJSONArray("data");
            ivData = b.getJSONArray("data");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // The bandwidth estimate drives the adaptive selection factory, the selector is built on
        // that factory, and the player is built around the selector.
        BandwidthEstimator videoBandwidthMeter =new BandwidthEstimator();
        AdaptiveSelection.Factory videoTrackSelectionFactory = new AdaptiveSelection.Factory(videoBandwidthMeter);
        DefaultSelector trackSelector = new DefaultSelector(videoTrackSelectionFactory);
        exoPlayer = PlayerFactory.create(this, trackSelector);
        playerView = findViewById(R.id.player_view);
        playerView.setUseController(true);
        playerView.requestFocus();
        playerView.setPlayer(exoPlayer);

        // Creating the secret key and the IV
        SecretKeySpec key = null;
        IvParameterSpec iv = null;
        try {
            // The key length comes straight from the array, so 16, 24 or 32 entries give AES-128,
            // 192 or 256. CTR takes a 16-byte IV as its starting counter block.
            key = new SecretKeySpec(toByteArray(keyData), "AES");
            iv = new IvParameterSpec(toByteArray(ivData));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        try {
            cipher = Cipher.getInstance("AES/CTR/NoPadding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        // Only one of file and inputStream is set: USB mode fills file and leaves inputStream
        // null, otherwise it is the reverse. The factory receives both.
        UsbEntry file = null;
        // Extracting input stream
        if(protectedMode){
            try {
                // The link is searched as a path under the USB root. videoUri, parsed from the
                // same string above, is still passed to the media source.
                file = Usb.getRootFolder().search(receivedString);
            } catch (IOException e) {
                e.printStackTrace();
                showToast("Cannot read the USB Drive");
                finish();
                return;
            }
        }else {
            ContentResolver contentResolver = getContentResolver();
            try {
                inputStream = contentResolver.openInputStream(videoUri);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
        }

        // This one PlaybackParams instance is captured by the click listener and changed on every
        // tap, starting at 1x.
        PlaybackParams pp = new PlaybackParams();
        pp.setSpeed(1f);
        TextView speed = findViewById(R.id.speed);
        speed.setOnClickListener((x)->cycleSpeed(pp,speed,x));

        EncryptedDataSourceFactory dataSourceFactory = new EncryptedDataSourceFactory(file,inputStream, cipher, key, iv);
        ExtractorsProvider extractorsFactory = new ExtractorsProvider();

        ExtractedMediaSource vid = new ExtractedMediaSource(videoUri, dataSourceFactory, extractorsFactory, null, null);
        // Loading starts here, and playback begins once ready because setPlayWhenReady(true) is
        // set at the end of onCreate.
        exoPlayer.prepare(vid);

        // Close button
        ImageButton closeButton = findViewById(R.id.exo_close);
        // The close button is wired only if the layout contains it.
        if (closeButton != null) {
            closeButton.setOnClickListener(this::onCloseClicked);
        }

        exoPlayer.addListener(new PlayerControl.Listener() {
            @Override
            public void onTimelineChanged(MediaTimeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroups trackGroups, SelectionArray trackSelections) {
            }

            @Override
            public void onPlaybackParametersChanged(SpeedParameters playbackParameters) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPositionDiscontinuity(int positionDiscontinuityReason) {
            }

            @Override
            public void onPlayerError(PlaybackError error) {
                // Playback failed
                showToast("Not an Encrypted Video!");
                // Every player error, whatever its cause, gets this message and closes the screen.
                finish();
            }
        });

        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Release the player
        exoPlayer.release();
    }

}
