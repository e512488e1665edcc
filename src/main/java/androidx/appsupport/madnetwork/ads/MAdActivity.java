/*
 * Full-screen interstitial that shows one ad's details and reports its events to AdManager through
 * the shared static relay. onCreate reads the details and countdown from the intent and picks one
 * of two layouts at random. On the second layout, an ad with a video plays it muted on a further
 * coin flip; otherwise the image is shown. The back control appears only when the countdown
 * reaches zero. An ad click opens the click URL, and when the user returns the activity closes
 * itself. Each relay call is posted to this activity's main-thread Handler.
 */
package androidx.appsupport.madnetwork.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appsupport.madnetwork.model.NativeMAdDetails;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.Random;

import unnamed.IntentHelper;
import unnamed.R;
import unnamed.StringUtils;

public class MAdActivity extends Activity {

    /**
     * Static flags read by AdManager's polling. They outlive the activity instance and stay set
     * until cleared explicitly.
     */
    private static boolean clicked;
    private static boolean dismissed;

    private NativeMAdDetails details;
    /**
     * Seconds left before the back control shows. It is replaced by the intent's "delay" extra, or
     * 3 when that extra is absent.
     */
    private int countdown = 3;
    private ImageView adImageView;
    private TextView skipView;
    private View backView;
    private View playerContainer;
    private View volumeUpView;
    private View volumeOffView;
    private PlayerView playerView;
    private SimpleExoPlayer player;
    /**
     * Set when an ad click opens the target page, so the next onResume closes the ad.
     */
    private boolean returningFromClick;

    public static boolean isClicked() {
        return clicked;
    }

    public static void clearClicked() {
        clicked = false;
    }

    public static boolean isDismissed() {
        return dismissed;
    }

    public static void clearDismissed() {
        dismissed = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing intent or missing data finishes the activity at once and is reported as a
        // dismissal, so the manager receives onClosed.
        details = intent != null? (NativeMAdDetails)intent.getParcelableExtra("data") : null;
        countdown = intent != null? (intent.getIntExtra("delay", 3)) : 3;

        if (details == null) {
            requestDismiss();
            finish();
            return;
        }

        // requestWindowFeature must run before setContentView, so the window is set up here,
        // before any layout is chosen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // if the ad is not ready, close immediately
        if (! ImageCache.isValidImage(this, details.getImageUrl())) {
            // Only the main image is checked, so a video ad also closes here when its image is not
            // a valid cached file.
            requestDismiss();
            finish();
            return;
        }

        Random random = new Random();
        // A coin flip chooses between two layouts. Views read below with a null check are treated
        // as optional.
        boolean useNewTemplate = random.nextBoolean();

        setContentView(useNewTemplate? R.layout.mad_layout_interstitial2 : R.layout.mad_layout_interstitial);
        skipView = findViewById(R.id.mad_skip_ad);
        backView = findViewById(R.id.mad_back);
        adImageView = findViewById(R.id.mad_ad_image);
        ImageView iconView = findViewById(R.id.mad_ad_icon);
        TextView titleView = findViewById(R.id.mad_ad_title);
        TextView titleView2 = findViewById(R.id.mad_ad_title2);
        TextView bodyView = findViewById(R.id.mad_ad_body);
        TextView sponsoredView = findViewById(R.id.mad_ad_sponsored);

        // These views are used without null checks, so both layouts must contain them.
        backView.setOnClickListener(backClickListener);
        adImageView.setOnClickListener(adClickListener);
        iconView.setOnClickListener(adClickListener);
        titleView.setOnClickListener(adClickListener);
        findViewById(R.id.mad_get_app).setOnClickListener(adClickListener);
        findViewById(R.id.mad_ad_cta).setOnClickListener(adClickListener);
        // The title is cleaned once and shared by both title views. It is empty when the ad has no
        // title.
        CharSequence titleText = details.hasTitle()? StringUtils.cleanText(details.getTitle()) : "";

        if (titleView2 != null) {
            titleView2.setText(titleText);
            titleView2.setOnClickListener(adClickListener);
        }
        if (sponsoredView != null) {
            sponsoredView.setText(details.hasSponsoredText()? details.getSponsoredText() : "");
            sponsoredView.setVisibility(details.hasSponsoredText()? View.VISIBLE : View.GONE);
        }

        titleView.setText(titleText);
        bodyView.setText(details.hasBody()? StringUtils.cleanText(details.getBody()) : "");

        // load the icon and an optional image
        BitmapLoadTask.load(details.getIconUrl(), iconView);
        BitmapLoadTask.load(details.getImageUrl(), adImageView);

        // begin the countdown, the user has to wait until zero
        skipView.setText(String.valueOf(countdown));
        skipView.setVisibility(View.VISIBLE);
        backView.setVisibility(View.GONE);
        // The first tick runs after one second. With the default delay of 3, the back control
        // shows after about 3 seconds (3, 2, 1, 0).
        handler.postDelayed(countdownTask, 1000);
        // The impression is posted at once, so it reaches the manager after onCreate returns,
        // whether or not the images have loaded.
        handler.post(impressionTask);

        playerContainer = findViewById(R.id.mad_child_player_view);
        // start the video (if provided) for new-style ads, optional
        if (useNewTemplate && details.hasVideo() && random.nextBoolean()) {
            // Video runs only on the second layout, for an ad with a video, and on a second coin
            // flip. Such ads therefore get video about half the times that layout is chosen.
            playerView = findViewById(R.id.mad_player_view);
            volumeUpView = findViewById(R.id.mad_volume_up);
            volumeOffView = findViewById(R.id.mad_volume_off);
            if (volumeUpView != null) {
                volumeUpView.setOnClickListener(muteClickListener);
            }
            if (volumeOffView != null) {
                volumeOffView.setOnClickListener(unmuteClickListener);
            }
            if (adImageView != null) {
                adImageView.setVisibility(View.GONE);
            }
            if (playerContainer != null) {
                playerContainer.setVisibility(View.VISIBLE);
            }
            startPlayer();
        }
        else {
            if (adImageView != null) {
                adImageView.setVisibility(View.VISIBLE);
            }
            if (playerContainer != null) {
                playerContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every back navigation, from the system or from the back control, reports a dismissal before
     * finishing.
     */
    @Override
    public void onBackPressed() {
        requestDismiss();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Stops playback while the activity is not in front.
        pausePlayer();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the user returns from the ad's page, the activity closes through the back path, so
        // the dismissal follows the click.
        if (returningFromClick) {
            returningFromClick = false;
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Before the countdown ends, this control does nothing; it is also hidden until then.
            if (countdown <= 0) {
                onBackPressed();
            }
        }
    };

    private View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // open the ad page
                IntentHelper.openUrl(MAdActivity.this, details.getClickUrl());

                // Within closing this activity, we will relay the click flag and then trigger the 'dismiss' callback
                returningFromClick = true;
                // The static flag is for polling, while the posted task informs the relay
                // directly.
                clicked = true;
                handler.post(clickTask);
            }
            catch (Throwable e) {}
        }
    };

    private Handler handler = new Handler();
    /**
     * Decrements once per second and reposts itself until the value is zero or below, then swaps
     * the countdown label for the back control. For example, a delay of 1 or 0 shows the back
     * control after one tick.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            try {
                countdown -= 1;
                if (countdown <= 0) {
                    skipView.setVisibility(View.GONE);
                    backView.setVisibility(View.VISIBLE);
                }
                else {
                    skipView.setText(String.valueOf(countdown));
                    handler.postDelayed(this, 1000);
                }
            }
            catch (Throwable e) {}
        }
    };
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            // Each relay call runs under the relay's lock. A close clears the relay's target, so
            // any later event from this activity is dropped.
            synchronized (AdManager.relay) {
                try {
                    AdManager.relay.onClosed();
                }
                catch (Throwable e) {}
            }
        }
    };
    private Runnable clickTask = new Runnable() {
        @Override
        public void run() {
            synchronized (AdManager.relay) {
                try {
                    AdManager.relay.onClick();
                }
                catch (Throwable e) {}
            }
        }
    };
    private Runnable impressionTask = new Runnable() {
        @Override
        public void run() {
            synchronized (AdManager.relay) {
                try {
                    AdManager.relay.onImpression();
                }
                catch (Throwable e) {}
            }
        }
    };

    /**
     * Sets the static flag and posts the close to the relay. Each closing path here calls this
     * before finishing.
     */
    private void requestDismiss() {
        dismissed = true;
        handler.post(dismissTask);
    }

    /**
     * Mute hides the tapped control and shows the volume-off control; unmute does the reverse with
     * the volume-up control.
     */
    private View.OnClickListener muteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player != null) {
                try {
                    player.setVolume(0.0F);
                    v.setVisibility(View.GONE);
                    volumeOffView.setVisibility(View.VISIBLE);
                }
                catch (Throwable e) {}
            }
        }
    };

    private View.OnClickListener unmuteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player != null) {
                try {
                    player.setVolume(1.0F);
                    v.setVisibility(View.GONE);
                    volumeUpView.setVisibility(View.VISIBLE);
                }
                catch (Throwable e) {}
            }
        }
    };

    /**
     * Builds the player once, attaches it to the view and plays the ad video. Any failure falls
     * back to the static image.
     */
    private void startPlayer() {
        try {
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();
            if (player == null) {
                player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
                player.addListener(new PlayerEventListener());
            }
            playerView.setKeepContentOnPlayerReset(true);
            playerView.setPlayer(player);

            String url = details.getVideoUrl();
            MediaSource mediaSource = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this,
                    Util.getUserAgent(this, "exo-player"))).createMediaSource(Uri.parse(url));
            // Playback starts muted; the unmute control raises the volume to full.
            player.setVolume(0.0F);
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);
        }
        catch (Throwable e) {
            // fall back to the static image if the player fails
            showStaticImage();
        }
    }

    /**
     * Releases the player and removes every posted task, so no countdown tick or relay call still
     * queued runs after destruction.
     */
    private void releasePlayer() {
        if (player != null) {
            try {
                player.release();
                player = null;
            }
            catch (Throwable e) {}
        }
        if (handler != null) {
            try {
                handler.removeCallbacks(countdownTask);
                handler.removeCallbacks(dismissTask);
                handler.removeCallbacks(clickTask);
                handler.removeCallbacks(impressionTask);
            }
            catch (Throwable e) {}
        }
    }

    private void pausePlayer() {
        try {
            // Stops only a player that is set to play, leaving an already paused one alone.
            if (player != null && player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
            }
        }
        catch (Throwable e) {}
    }

    /**
     * Swaps the player view for the image after a player error.
     */
    private void showStaticImage() {
        try {
            if (adImageView != null) {
                adImageView.setVisibility(View.VISIBLE);
            }
            if (playerContainer != null) {
                playerContainer.setVisibility(View.GONE);
            }
        }
        catch (Throwable e) {}
    }

    /**
     * Only the end of playback and errors are handled. At the end the video rewinds and stays
     * paused; on an error the static image is swapped in.
     */
    class PlayerEventListener implements Player.EventListener {
        @Override
        public void onPlaybackParametersChanged(PlaybackParameters parameters) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroup, TrackSelectionArray trackSelection) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffle) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {
            if (Player.STATE_ENDED == state) { // the video has reached to end
                try {
                    // Pausing before the seek leaves the video on its first frame instead of
                    // playing it again.
                    player.setPlayWhenReady(false);
                    player.seekTo(0L);
                }
                catch (Throwable e) {}
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            showStaticImage();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }
    }
}
