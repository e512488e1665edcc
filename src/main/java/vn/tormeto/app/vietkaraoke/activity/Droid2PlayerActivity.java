/*
 * Plays a list of songs in a YouTube player view while driving the RecorderExample audio engine
 * for karaoke recording. A caller hands the list over through the static setPlaylist before
 * starting the activity; onCreate copies it, clamps the index and finishes when there is nothing
 * to play. The player loads the current song once it is ready, and tapping an item on the playlist
 * page swaps the song. The record page's four buttons only store their id on click; the work runs
 * in onPermissionResult, which moves the buttons between headset mode, file-recording mode and
 * idle, stopping the engine on a worker thread before most switches.
 */
package vn.tormeto.app.vietkaraoke.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import unnamed.AdNetwork;
import unnamed.AdShowCallback;
import unnamed.FileUtils;
import unnamed.FeedItem;
import unnamed.ItemListAdapter;
import unnamed.NetworkUtils;
import unnamed.ParseUtils;
import unnamed.SelectableListAdapter;
import unnamed.StringUtils;
import unnamed.ToastUtils;

import vn.tormeto.app.vietkaraoke.R;
import vn.tormeto.app.vietkaraoke.recorder.RecorderExample;
import vn.tormeto.app.vietkaraoke.tabview.AbstractTabView;

public class Droid2PlayerActivity extends RecorderExampleActivity implements View.OnClickListener, ItemListAdapter.ItemClickListener {
    /**
     * Static handoff written by setPlaylist and read by the next onCreate. It outlives every
     * instance, so a later launch without a new setPlaylist replays the last list and index.
     */
    private static int selectedIndex;
    private static final ArrayList<FeedItem> sharedSongs = new ArrayList<>();

    /**
     * Per-instance copy of the shared list. The playlist page shows this same list object.
     */
    private final ArrayList<FeedItem> songs = new ArrayList<>();
    private SelectableListAdapter songAdapter;
    private FeedItem currentSong;
    private boolean autoPlay;
    private int lastClickedId;
    /**
     * Set only by startRecording. Until then saveRecording and encodeThenNotify do nothing,
     * because both check it for null.
     */
    private File recordFile;

    /**
     * Becomes true when a headset is found or the receiver reports a plug. Only the receiver's
     * unplug report sets it back to false.
     */
    private boolean headsetPlugged;
    private HeadsetPlugReceiver headsetReceiver;
    /**
     * These four stay null until the record page is instantiated. Code that reads them outside the
     * click path either checks for null first or catches the failure.
     */
    private View recordButton;
    private View stopButton;
    private View pauseButton;
    private View playButton;

    private YouTubePlayerView playerView;
    private YouTubePlayer youTubePlayer;

    /**
     * Filled once by initAudioConfig and passed to every StartAudio call.
     */
    private int sampleRate;
    private int bufferSize;

    /**
     * Only onReady matters: it stores the player, attaches the library's default controls (whose
     * full-screen button toggles the player view's full screen) and loads the current song, since
     * loadCurrentVideo does nothing while youTubePlayer is null.
     */
    private final AbstractYouTubePlayerListener playerListener = new AbstractYouTubePlayerListener() {
        @Override
        public void onReady(YouTubePlayer player) {
            youTubePlayer = player;
            playerView.setCustomPlayerUi(new DefaultPlayerUiController(playerView, player).getRootView());
            loadCurrentVideo();
        }

        @Override
        public void onStateChange(YouTubePlayer player, PlayerConstants.PlayerState state) {
        }

        @Override
        public void onCurrentSecond(YouTubePlayer player, float value) {
        }

        @Override
        public void onVideoId(YouTubePlayer player, String s) {
        }
    };

    /**
     * Entering full screen forces landscape and hides the status bar; leaving it forces portrait.
     * Failures are swallowed so the player keeps running.
     */
    private final YouTubePlayerFullScreenListener fullScreenListener = new YouTubePlayerFullScreenListener() {
        @Override
        public void onYouTubePlayerEnterFullScreen() {
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void onYouTubePlayerExitFullScreen() {
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } catch (Throwable ignored) {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty shared list leaves songs empty, so the checks below finish the activity.
        if (sharedSongs.size() > 0) {
            songs.clear();
            songs.addAll(sharedSongs);
        }
        int listSize = songs.size();
        if (listSize > 0) {
            // An out-of-range index is reset to the first song. Example: with three songs, index 5
            // becomes 0. With no songs the index is left alone and the next check finishes the
            // activity.
            if ((selectedIndex < 0) || (selectedIndex >= listSize)) {
                selectedIndex = 0;
            }
        }
        if ((selectedIndex < 0) || (selectedIndex >= songs.size())) {
            finish();
            return;
        }
        currentSong = songs.get(selectedIndex);
        autoPlay = getIntent().getBooleanExtra("autoPlay", true);
        setContentView(R.layout.activity_droid2_player);
        playerView = findViewById(R.id.youtube_player_view);
        // The full-screen view's listener is optional; if the lookup fails, the error is ignored.
        try {
            playerView.findViewById(R.id.full_screen_view).setOnClickListener(this);
        } catch (Throwable ignored) { }
        // The player view is registered as a lifecycle observer so the library can react to the
        // activity's lifecycle events itself.
        getLifecycle().addObserver(playerView);
        playerView.addYouTubePlayerListener(playerListener);
        playerView.addFullScreenListener(fullScreenListener);
        // Headset tracking and the audio sizes are set up before the pager builds the record page
        // that uses them.
        registerHeadsetReceiver();
        initAudioConfig();

        ViewPager viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        viewPager.setAdapter(new PlayerPagerAdapter());
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Null or empty lists are ignored, and the previous playlist and index stay. pos is not
     * checked here; onCreate clamps it.
     */
    public static void setPlaylist(ArrayList<FeedItem> list, int pos) {
        if (list != null && list.size() > 0) {
            selectedIndex = pos;
            sharedSongs.clear();
            sharedSongs.addAll(list);
        }
    }

    /**
     * Reuses the normal click path for stop, so a stop after an unplug also passes through
     * checkPermissions and onPermissionResult. It does nothing unless the stop button is showing,
     * which happens only in headset mode.
     */
    private Runnable autoStopTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (stopButton != null && stopButton.getVisibility() == View.VISIBLE) {
                    onClick(stopButton);
                }
            } catch (Throwable ignored) { }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Keeps the native engine in step with visibility. Errors are ignored so that a
            // failing engine does not break the screen.
            RecorderExample.SetAudioForeground();
        } catch (Throwable ignored) { }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            RecorderExample.SetAudioBackground();
        } catch (Throwable ignored) { }
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed first, so no unplug can post autoStopTask during teardown. The
        // engine then stops on a worker thread with no follow-up.
        unregisterHeadsetReceiver();
        runAfterStopAudio(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // Back first leaves full screen; otherwise it passes 120000 to finishAfterDelay. If
            // either call throws, the default back handling runs.
            if (playerView.isFullScreen()) {
                playerView.exitFullScreen();
            } else {
                finishAfterDelay(120000);
            }
        } catch (Throwable ignored) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Stored because the record buttons act only in onPermissionResult, which reads this
        // id to know which button was tapped.
        lastClickedId = v.getId();
        if (lastClickedId == R.id.full_screen_view) {
            try {
                if (playerView.isFullScreen()) {
                    playerView.exitFullScreen();
                } else {
                    finishAfterDelay(120000);
                }
            } catch (Throwable t) {
                finish();
            }
        } else if (lastClickedId == R.id.plus) {
            // The record screen opens only after the ad flow reports finished, and only if this
            // activity is still alive.
            showAdWithPreload(new AdShowCallback() {
                @Override
                public void onFinished(AdNetwork adNetwork) {
                    if (!NetworkUtils.isFinishingOrDestroyed(Droid2PlayerActivity.this))
                        startActivity(new Intent(Droid2PlayerActivity.this, RecordActivity.class));
                }
            }, canShowAt(20, 5));
        } else if (lastClickedId == R.id.effect) {
            showSettingsDialog();
        } else {
            checkPermissions();
        }
    }

    @Override
    protected void onPermissionResult(boolean permissionGranted) {
        super.onPermissionResult(permissionGranted);
        if (permissionGranted) {
            switch (lastClickedId) {
                // A visible play button means file recording is running. Pressing record then
                // needs a headset: the engine stops off the main thread, the file is encoded, and
                // headset mode restarts after the save. Without a running file recording, this
                // starts headset mode directly.
                case R.id.brecord:
                    if (playButton.getVisibility() == View.VISIBLE) {
                        // An earlier true stays true; otherwise the current audio outputs are
                        // checked.
                        headsetPlugged = headsetPlugged || isHeadsetConnected();
                        if (headsetPlugged) {
                            runAfterStopAudio(() -> encodeThenNotify());
                        } else {
                            ToastUtils.show(this, R.string.need_headset);
                        }
                    } else if (startHeadsetRecording()) {
                        recordButton.setVisibility(View.GONE);
                        stopButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.GONE);
                    }
                    break;
                case R.id.bstop:
                    runOnAudioThread(() -> showIdleControls());
                    break;
                // In headset mode, pause stops the engine on a worker thread and then starts file
                // recording on the main thread. Otherwise it starts file recording at once.
                case R.id.bpause:
                    if (stopButton.getVisibility() == View.VISIBLE) {
                        runOnAudioThread(() -> startMixedRecording());
                    } else if (startRecording()) {
                        pauseButton.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                        recordButton.setVisibility(View.VISIBLE);
                        stopButton.setVisibility(View.GONE);
                    }
                    break;
                // Play stops the engine, then saves the file recording as MP3 without restarting
                // the engine.
                case R.id.bplay:
                    runAfterStopAudio(() -> saveRecording());
                    break;
            }
        }
    }

    /**
     * Runs on the main thread after the engine has stopped. The activity may have closed in
     * between, hence the liveness check.
     */
    private void startMixedRecording() {
        if (!NetworkUtils.isFinishingOrDestroyed(this)) {
            ToastUtils.show(this, R.string.will_mix_record);
            try {
                if (startRecording()) {
                    pauseButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.GONE);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    private void saveRecording() {
        if (!NetworkUtils.isFinishingOrDestroyed(this) && recordFile != null) {
            try {
                pauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                recordButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
            } catch (Throwable ignored) { }
            // The MP3 is written next to the recording in the record folder. The encoder reads
            // recordFile's path with .wav appended as its input.
            File mp3File = new File(recordFile.getParentFile(), buildRecordingName());
            encodeWithDialog(recordFile.getPath() + ".wav", mp3File.getPath(), null);
        }
    }

    private void encodeThenNotify() {
        if (!NetworkUtils.isFinishingOrDestroyed(this) && recordFile != null) {
            File mp3File = new File(recordFile.getParentFile(), buildRecordingName());
            // Unlike saveRecording, this passes a follow-up, so headset mode starts again once
            // encoding is done.
            encodeWithDialog(recordFile.getPath() + ".wav", mp3File.getPath(), () -> onRecordingSaved());
        }
    }

    private void onRecordingSaved() {
        if (!NetworkUtils.isFinishingOrDestroyed(this) && recordFile != null) {
            try {
                Toast.makeText(this, R.string.recording_saved, Toast.LENGTH_SHORT).show();
                if (startHeadsetRecording()) {
                    recordButton.setVisibility(View.GONE);
                    stopButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    private void showIdleControls() {
        if (!NetworkUtils.isFinishingOrDestroyed(this)) {
            try {
                recordButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (songAdapter != null) {
            FeedItem feedItem = songAdapter.getItem(position);
            if (feedItem != null) {
                songAdapter.setSelectedIndex(position);
                currentSong = feedItem;
                loadCurrentVideo();
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    /**
     * Starts file recording with a scratch path in the app's files dir and a target in the record
     * folder, both named recording, so every run reuses the same names. Returns false on any
     * failure and leaves the buttons unchanged.
     */
    private boolean startRecording() {
        try {
            File tempFile = new File(getFilesDir(), "recording");
            recordFile = new File(FileUtils.getStorageDir(this, "VietKaraoke/record"), "recording");
            RecorderExample.StartAudio(sampleRate, bufferSize, false, true, tempFile.getPath(), recordFile.getPath());
            applySettings();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Starts the engine with empty paths when a headset is present. Without one it shows
     * need_headset and returns false.
     */
    private boolean startHeadsetRecording() {
        try {
            if (!headsetPlugged) headsetPlugged = isHeadsetConnected();
            if (headsetPlugged) {
                RecorderExample.StartAudio(sampleRate, bufferSize, true, false, "", "");
                applySettings();
                return true;
            } else {
                ToastUtils.show(this, R.string.need_headset);
            }
        } catch (Throwable ignored) { }
        return false;
    }

    /**
     * Each call starts a new thread, so StopAudio never blocks the main thread. The runnable, if
     * any, is posted to the main thread only after StopAudio returns or throws.
     */
    private void runAfterStopAudio(Runnable runnable) {
        new Thread(() -> stopAudioThen(runnable)).start();
    }

    private void stopAudioThen(Runnable runnable) {
        try {
            RecorderExample.StopAudio();
        } catch (Throwable ignored) { }
        if (runnable != null) runOnMain(runnable);
    }

    /**
     * Forwards to runAfterStopAudio: the engine stops on a worker thread and the runnable then
     * runs on the main thread.
     */
    private void runOnAudioThread(Runnable runnable) {
        runAfterStopAudio(runnable);
    }

    /**
     * Prefers the cleaned song title, made unique in the record folder by FileUtils.findFileName.
     * An empty title or empty result falls back to Recorder_ plus a local-time stamp in the
     * pattern shown. Either way .mp3 is appended.
     */
    private String buildRecordingName() {
        String suggested = null;
        if (currentSong != null) {
            String title = currentSong.title;
            if (!TextUtils.isEmpty(title)) {
                suggested = FileUtils.findFileName(FileUtils.getStorageDir(this, "VietKaraoke/record"), sanitizeName(title));
            }
        }
        if (StringUtils.isEmpty(suggested)) {
            suggested = "Recorder_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        }
        return suggested + ".mp3";
    }

    /**
     * Does its lookup only once per instance. On API 17 and up it asks AudioManager for the output
     * sample rate and frames per buffer. The final checks guarantee positive values, using 44100
     * and 512 on older devices or after bad readings.
     */
    private void initAudioConfig() {
        if (sampleRate > 0 && bufferSize > 0) return;
        if (Build.VERSION.SDK_INT >= 17) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                String pSampleRate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
                sampleRate = ParseUtils.parseIntOrDefault(pSampleRate, 44100);

                String pBufferSize = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
                bufferSize = ParseUtils.parseIntOrDefault(pBufferSize, 512);
            }
        }
        if (sampleRate <= 0) sampleRate = 44100;
        if (bufferSize <= 0) bufferSize = 512;
    }

    /**
     * Called from onReady and onItemClick. Does nothing before the player is ready or when the
     * song has no video id.
     */
    private void loadCurrentVideo() {
        String videoId = currentSong != null ? currentSong.videoId : null;
        if (youTubePlayer != null && !StringUtils.isEmpty(videoId)) {
            try {
                // Always starts from 0 seconds; without autoplay the song is only cued.
                if (autoPlay) youTubePlayer.loadVideo(videoId, 0.0F);
                else youTubePlayer.cueVideo(videoId, 0.0F);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Drops every character that is not a word character, a pipe or whitespace, then removes one
     * trailing whitespace character. Example: "Hello, World! " becomes "Hello World". A null input
     * throws inside the try and returns null.
     */
    private String sanitizeName(String s) {
        try {
            return s.replaceAll("[^\\w|\\s]", "").replaceAll("\\s$", "");
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Below API 23 it relies on the wired-headset and A2DP flags. From 23 on it scans output
     * devices for wired headphones, A2DP or SCO, skipping null entries. A missing audio service
     * gives false.
     */
    private boolean isHeadsetConnected() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager != null) {
            if (Build.VERSION.SDK_INT < 23) {
                return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
            }
            AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            if (audioDevices != null && audioDevices.length > 0) {
                for (AudioDeviceInfo info : audioDevices) {
                    int type = info != null ? info.getType() : -1;
                    if (type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                            || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * If registration throws, the field may still be set; the unregister call later swallows the
     * resulting error.
     */
    private void registerHeadsetReceiver() {
        try {
            headsetReceiver = new HeadsetPlugReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            registerReceiver(headsetReceiver, filter);
        } catch (Throwable ignored) { }
    }

    private void unregisterHeadsetReceiver() {
        if (headsetReceiver != null)
            try {
                unregisterReceiver(headsetReceiver);
            } catch (Throwable ignored) { }
    }

    /**
     * Runs each time the record page is created, so the button fields always point at the latest
     * page. Every listed view reports to this activity's onClick.
     */
    private void initRecordControls(View view) {
        pauseButton = view.findViewById(R.id.bpause);
        playButton = view.findViewById(R.id.bplay);
        recordButton = view.findViewById(R.id.brecord);
        stopButton = view.findViewById(R.id.bstop);
        pauseButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        view.findViewById(R.id.plus).setOnClickListener(this);
        view.findViewById(R.id.effect).setOnClickListener(this);
    }

    /**
     * Two fixed pages: page 0 holds the record controls and page 1 the playlist.
     */
    private class PlayerPagerAdapter extends PagerAdapter {
        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.headset_record) : getString(R.string.playlist);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (position == 0) {
                // Inflated with no parent, then added to the container below.
                view = LayoutInflater.from(Droid2PlayerActivity.this).inflate(R.layout.layout_record_controller, null);
                initRecordControls(view);
            } else {
                view = new PlaylistTabView();
            }
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the headset plug broadcast is handled. State 1 counts as plugged and any other
            // value as unplugged.
            try {
                if (intent != null && StringUtils.isEqual(Intent.ACTION_HEADSET_PLUG, intent.getAction())) {
                    int state = intent.getIntExtra("state", 0);
                    boolean plugged = state == 1;
                    // Unplugging a headset that was in use stops the recording
                    boolean timeToStop = !plugged && headsetPlugged;
                    headsetPlugged = plugged;
                    // Posted to the main thread because the task reads and changes views.
                    if (timeToStop) runOnMain(autoStopTask);
                }
            } catch (Throwable ignored) { }
        }
    }

    /**
     * Lists this activity's songs. Its adapter is stored in songAdapter, which onItemClick needs.
     */
    private class PlaylistTabView extends AbstractTabView<FeedItem> {

        public PlaylistTabView() {
            super(Droid2PlayerActivity.this);
            getData();
        }

        @Override
        protected ArrayList<FeedItem> fetchItems() {
            // Returns the activity's own list, not a copy.
            return songs;
        }

        @Override
        protected void showList(ArrayList<FeedItem> list) {
            super.showList(list);
            View topView = activity.getLayoutInflater().inflate(R.layout.layout_recycler_view, this, false);
            RecyclerView recyclerView = topView.findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // Starts with the launch index highlighted and scrolled into view. Later clicks move
            // the highlight but not the static index.
            songAdapter = new SelectableListAdapter(activity, list, selectedIndex);
            songAdapter.setOnItemClickListener(Droid2PlayerActivity.this);
            recyclerView.setAdapter(songAdapter);
            recyclerView.scrollToPosition(selectedIndex);
            setGravity(Gravity.TOP);
            addView(topView);
        }
    }
}
