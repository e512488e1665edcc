/*
 * Shows one ad either as an image or as a video, inflating mad_media_view and choosing between
 * image and player each time bindAd or bindBitmapAd runs. A random flag fixed at creation decides
 * whether video wins when both are present. One ExoPlayer is built on first use and reused across
 * binds; each start prepares a new source from the details' video URL, muted, and when playback
 * ends it rewinds and stops. Any player error or start failure switches back to the image. On
 * detach the player is released, or only paused when setAdRecycler(true) was called, and the
 * volume buttons swap volume and visibility.
 */
package androidx.appsupport.madnetwork.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appsupport.madnetwork.ads.BitmapLoadTask;
import androidx.appsupport.madnetwork.model.NativeMAdDetails;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.Random;

import unnamed.R;

public class MediaView extends FrameLayout {

  public MediaView(Context context) {
    this(context, null);
  }

  public MediaView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  public MediaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initView(context);
  }

  private void initView(Context context) {
    inflate(context, R.layout.mad_media_view, this);
    // Chosen once per view, so a reused view makes the same image-or-video choice for every ad
    // bound to it that has both.
    playVideoFirst = new Random().nextBoolean();
  }

  /**
   * When true, detaching only pauses, keeping the player and position for a view that will be
   * attached again.
   */
  private boolean adRecycler;

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (!adRecycler) {
      releasePlayer();
    } else {
      pausePlayer();
    }
  }

  /**
   * The listener goes to the ad image, not this frame; before a bind has looked up adImage the
   * call does nothing, and the player area never receives it.
   */
  @Override
  public void setOnClickListener(OnClickListener l) {
    if (adImage != null) {
      adImage.setOnClickListener(l);
    }
  }

  public void setAdRecycler(boolean adRecycler) {
    this.adRecycler = adRecycler;
  }

  @Deprecated
  void bindBitmapAd(Bitmap bitmap, NativeMAdDetails details) {
    this.adDetails = details;
    adImage = findViewById(R.id.mad_ad_image);
    playerContainer = findViewById(R.id.mad_child_player_view);
    // With an image the video is shown only at random; without one whenever there is a video.
    if (bitmap != null && details.hasVideo() && playVideoFirst
        || bitmap == null && details.hasVideo()) {
      playerView = findViewById(R.id.mad_player_view);
      volumeOnButton = findViewById(R.id.mad_volume_up);
      volumeOffButton = findViewById(R.id.mad_volume_off);
      volumeOnButton.setOnClickListener(muteClickListener);
      volumeOffButton.setOnClickListener(unmuteClickListener);
      adImage.setVisibility(View.GONE);
      playerContainer.setVisibility(VISIBLE);
      startPlayer();
    } else {
      // A reused view may still be playing the video of the ad it showed before.
      pausePlayer();
      playerContainer.setVisibility(GONE);
      adImage.setVisibility(VISIBLE);
    }
    // Example: bitmap null and no video takes the else branch, then this hides the image too,
    // leaving nothing visible.
    if (bitmap != null) {
      adImage.setImageBitmap(bitmap);
    } else {
      adImage.setVisibility(View.GONE);
    }
  }

  /**
   * Both branches read details.hasVideo(), so details must be non-null. With imageCached true, video
   * plays only at random; with false, whenever details has a video.
   */
  void bindAd(boolean imageCached, NativeMAdDetails details) {
    this.adDetails = details;
    adImage = findViewById(R.id.mad_ad_image);
    playerContainer = findViewById(R.id.mad_child_player_view);
    if (imageCached && details.hasVideo() && playVideoFirst
        || !imageCached && details.hasVideo()) {
      // Player views are looked up only on this branch, so they stay null until a video has been
      // bound once; pausePlayer does not need them.
      playerView = findViewById(R.id.mad_player_view);
      volumeOnButton = findViewById(R.id.mad_volume_up);
      volumeOffButton = findViewById(R.id.mad_volume_off);
      volumeOnButton.setOnClickListener(muteClickListener);
      volumeOffButton.setOnClickListener(unmuteClickListener);
      adImage.setVisibility(View.GONE);
      playerContainer.setVisibility(VISIBLE);
      startPlayer();
    } else {
      // A reused view may still be playing the video of the ad it showed before.
      pausePlayer();
      playerContainer.setVisibility(GONE);
      adImage.setVisibility(VISIBLE);
    }
    // The image URL is loaded only when imageCached is true; otherwise the image stays hidden.
    if (imageCached) {
      BitmapLoadTask.load(details.getImageUrl(), adImage);
    } else {
      adImage.setVisibility(View.GONE);
    }
  }

  private ImageView adImage;
  private View playerContainer;
  private View volumeOnButton;
  private View volumeOffButton;
  private PlayerView playerView;
  /**
   * Built lazily by startPlayer and set back to null by releasePlayer.
   */
  private SimpleExoPlayer player;
  private boolean playVideoFirst;
  private NativeMAdDetails adDetails;

  /**
   * Reuses an existing player and only swaps its media source. Volume is reset to 0 on every
   * start, so playback begins muted even after an earlier unmute; the button visibility is not
   * reset here.
   */
  private void startPlayer() {
    try {
      Context context = getContext();
      DefaultTrackSelector trackSelector = new DefaultTrackSelector();
      if (player == null) {
        player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
        player.addListener(new PlayerEventListener());
      }
      // Keeps the last frame on screen while the player is re-prepared with the next source.
      playerView.setKeepContentOnPlayerReset(true);
      playerView.setPlayer(player);
      ProgressiveMediaSource.Factory
          builder = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(context,
          Util.getUserAgent(context, "exo-player")));
      ProgressiveMediaSource adSource = builder.createMediaSource(Uri.parse(adDetails.getVideoUrl()));
      player.setVolume(0f);
      player.prepare(adSource);
      player.setPlayWhenReady(true);
    } catch (Throwable ignore) {
      // Any failure, including a bad or missing video URL, shows the image in place of the player.
      showImageFallback();
    }
  }

  /**
   * Nulling the field makes the next startPlayer build a fresh player; if release throws, the
   * field stays set.
   */
  void releasePlayer() {
    if (player != null) {
      try {
        player.release();
        player = null;
      } catch (Throwable ignore) {
      }
    }
  }

  /**
   * Returns 0 without a player or on error, which cannot be told apart from the start of the
   * video.
   */
  long getPositionMs() {
    try {
      if (player != null) {
        return player.getCurrentPosition();
      }
    } catch (Throwable ignored) {
    }
    return 0L;
  }

  /**
   * Keeps the player and position; only clears play-when-ready.
   */
  void pausePlayer() {
    try {
      if (player != null && player.getPlayWhenReady()) {
        player.setPlayWhenReady(false);
      }
    } catch (Throwable ignored) {
    }
  }

  class PlayerEventListener implements Player.EventListener {

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      // Rewind and stop once playback has ended.
      if (Player.STATE_ENDED == playbackState) {
        try {
          // Play-when-ready is cleared before seeking, otherwise leaving the ended state with it
          // set would replay the video.
          player.setPlayWhenReady(false);
          player.seekTo(0L);
        } catch (Throwable ignored) {
        }
      }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
      // The player is kept, only hidden; it is freed later by releasePlayer.
      showImageFallback();
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParams) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }
  }

  /**
   * Attached to the volume-on button: mutes, hides the tapped button and shows the volume-off one;
   * does nothing without a player.
   */
  private OnClickListener muteClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      if (player != null) {
        try {
          player.setVolume(0f);
          v.setVisibility(View.GONE);
          volumeOffButton.setVisibility(View.VISIBLE);
        } catch (Throwable ignored) {
        }
      }
    }
  };

  private OnClickListener unmuteClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      if (player != null) {
        try {
          player.setVolume(1.0f);
          v.setVisibility(View.GONE);
          volumeOnButton.setVisibility(View.VISIBLE);
        } catch (Throwable ignored) {
        }
      }
    }
  };

  /**
   * Does nothing until a bind has looked up both views.
   */
  private void showImageFallback() {
    if (adImage != null && playerContainer != null) {
      try {
        adImage.setVisibility(View.VISIBLE);
        playerContainer.setVisibility(GONE);
      } catch (Throwable ignored) {
      }
    }
  }
}
