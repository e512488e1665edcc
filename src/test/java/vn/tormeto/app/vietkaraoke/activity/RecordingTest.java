/*
 * Checks the player's recording path: WAV capture started and stopped by the file controls, MP3
 * encoding behind a dialog, the runtime permission prompt, the headset-only record mode and the
 * effects dialog. The Before method grants the audio and storage permissions for each test, and
 * open() gives the player a one-song playlist through the static setPlaylist before building it.
 * recordAndSave drives bpause and bplay and returns the new file from the VietKaraoke/record
 * storage directory. The local waitFor polls a boolean up to 1000 times, sleeping 10 ms and idling
 * the main looper between checks, and then asserts it.
 */
package vn.tormeto.app.vietkaraoke.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import unnamed.FeedItem;
import vn.tormeto.app.vietkaraoke.R;
import unnamed.FileUtils;
import vn.tormeto.app.vietkaraoke.recorder.RecordEngineProbe;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    @Before
    public void grant() {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before every test so recording starts without a prompt; the
        // permission test denies them again itself.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * The single song's title becomes the MP3's name, so each test passes the title it wants to
     * check.
     */
    static Droid2PlayerActivity open(String title) {
        FeedItem song = new FeedItem();
        song.videoId = "video0";
        song.title = title;
        ArrayList<FeedItem> list = new ArrayList<>();
        list.add(song);
        Droid2PlayerActivity.setPlaylist(list, 0);
        return Robolectric.buildActivity(Droid2PlayerActivity.class).setup().get();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 passes of a 10 ms sleep plus a looper idle, about ten seconds in all; the
        // final assert fails if the condition still does not hold.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    static boolean shown(Droid2PlayerActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Records for a moment with the file controls and saves; returns the MP3 the folder gained. */
    static File recordAndSave(Droid2PlayerActivity a) throws Exception {
        File dir = FileUtils.getStorageDir(a, "VietKaraoke/record");
        // The folder is emptied first so that the one file left afterwards is the new MP3.
        for (File f : dir.listFiles()) f.delete();
        File wav = new File(dir, "recording.wav");
        // bpause starts the WAV recording: the buttons swap and recording.wav appears at once.
        a.findViewById(R.id.bpause).performClick();
        assertTrue(shown(a, R.id.bplay));
        assertFalse(shown(a, R.id.bpause));
        assertTrue(wav.exists());
        // Records for 300 ms of real time; the frame-count check in the MP3 test depends on this
        // length.
        Thread.sleep(300);
        a.findViewById(R.id.bplay).performClick();
        // Saving counts as done when a dialog has been shown and dismissed and the WAV has been
        // removed. Only then are the button state and the folder checked.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing()
                && !wav.exists());
        assertTrue(shown(a, R.id.bpause));
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void recordingIsSavedAsAnMp3NamedAfterTheSong() throws Exception {
        Droid2PlayerActivity a = open("Hello, World! ");
        File mp3 = recordAndSave(a);
        // Commas, the exclamation mark and the trailing space are dropped, so "Hello, World! "
        // gives "Hello World.mp3". The file's path must also have been passed to the media
        // scanner.
        assertEquals("Hello World.mp3", mp3.getName());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(mp3.getPath()));

        // ID3v2 tag, then a chain of MPEG-1 Layer III frames (128 kbps, 44.1 kHz) to the ID3v1 tag.
        byte[] b = Files.readAllBytes(mp3.toPath());
        assertEquals("ID3", new String(b, 0, 3, "US-ASCII"));
        // The ID3v2 size is four 7-bit bytes that follow a 10-byte header. For example, bytes 00
        // 00 02 01 give 2·128+1 = 257, so the first frame starts at 267.
        int pos = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
        int frames = 0;
        // Walks the frames while a 4-byte header still fits before the 128-byte ID3v1 tag at the
        // end of the file.
        while (pos + 4 <= b.length - 128) {
            assertEquals("frame " + frames, 0xFFFB, (b[pos] & 0xff) << 8 | (b[pos + 1] & 0xff));
            // Masking with 0xfc keeps the bitrate and sample-rate bits and drops the padding and
            // private bits, so every frame must share one rate.
            assertEquals(0x90, b[pos + 2] & 0xfc);
            // A 128 kbps, 44.1 kHz frame is 144·128000/44100 ≈ 417.96 bytes. It is stored as 417
            // bytes, plus one when the padding bit (bit 1 of the third header byte) is set.
            pos += 417 + ((b[pos + 2] >> 1) & 1);
            frames++;
        }
        // The last frame must end exactly where the ID3v1 tag starts, with no partial frame or
        // stray bytes. 300 ms at 44100 Hz is 13230 samples, about 11.5 frames of 1152 samples,
        // hence the minimum of 11 frames.
        assertEquals(b.length - 128, pos);
        assertEquals("TAG", new String(b, b.length - 128, 3, "US-ASCII"));
        // 300 ms or more of audio at 1152 samples a frame.
        assertTrue("frames " + frames, frames >= 11);

        // A title with nothing usable falls back to Recorder_<date>_<time>.mp3.
        a.finish();
        // The first player is finished before a second one opens with a punctuation-only title,
        // whose file name must fall back to a pattern of eight digits, an underscore and six
        // digits.
        File fallback = recordAndSave(open("!?!"));
        assertTrue(fallback.getName(), fallback.getName().matches("Recorder_\\d{8}_\\d{6}\\.mp3"));
    }

    @Test
    public void aTruncatedRecordingEndsTheSaveOnceAndKeepsTheWav() throws Exception {
        Droid2PlayerActivity a = open("Song");
        File dir = FileUtils.getStorageDir(a, "VietKaraoke/record");
        File wav = new File(dir, "recording.wav");
        // The header announces one second of mono samples; five follow.
        ByteBuffer b = ByteBuffer.allocate(54).order(ByteOrder.LITTLE_ENDIAN);
        // Writes a 44-byte header followed by ten zero bytes. The header gives a RIFF size of 36 +
        // 88200, PCM format 1, one channel, 44100 Hz, a byte rate of 88200 = 44100·1·2, a block
        // align of 2, 16 bits and a data size of 88200.
        b.put("RIFF".getBytes()).putInt(36 + 88200).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(44100).putInt(88200).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(88200);
        Files.write(wav.toPath(), b.array());
        // An array holds the count because the callback lambda can capture only effectively final
        // locals.
        int[] done = {0};
        a.encodeWithDialog(wav.getPath(), new File(dir, "Song.mp3").getPath(), () -> done[0]++);
        waitFor(() -> done[0] > 0);
        // After the first callback, another 200 ms and an idle give any second callback a chance
        // to arrive before the count is checked.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(1, done[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The short WAV is left in place, unlike in a completed save, where the WAV is removed.
        assertTrue(wav.exists());
    }

    @Test
    public void aFreshInstallsFirstRecordTapAsksTheSystemThenRecords() throws Exception {
        String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        // The permissions are denied again so this player starts as it would on a fresh install.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(perms);
        Droid2PlayerActivity.setPlaylist(PlayerScreenTest.songs(1), 0);
        ActivityController<Droid2PlayerActivity> player = Robolectric.buildActivity(Droid2PlayerActivity.class).setup();
        Droid2PlayerActivity a = player.get();
        a.findViewById(R.id.bpause).performClick();
        ShadowLooper.idleMainLooper();
        // The first tap shows the app's explanation dialog instead of recording, and its positive
        // button makes the system request.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.message_permission_required),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // The request must use code 1003, and the same code and permission list are fed back so
        // that onRequestPermissionsResult matches the request.
        assertEquals(1003, request.requestCode);

        // The shadow grant comes first so that any permission check inside the callback also
        // passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        int[] granted = new int[perms.length];   // all PERMISSION_GRANTED (0)
        a.onRequestPermissionsResult(1003, request.requestedPermissions, granted);
        assertTrue(shown(a, R.id.bplay));
        assertTrue(new File(FileUtils.getStorageDir(a, "VietKaraoke/record"), "recording.wav").exists());
        // Pausing, stopping and destroying the controller ends the recording that the callback
        // started.
        player.pause().stop().destroy();
    }

    @Test
    public void headsetRecordingNeedsAHeadsetAndStopsWhenUnplugged() throws Exception {
        Droid2PlayerActivity a = open("Song");
        // With no wired output device, the record tap only shows a toast and leaves the buttons as
        // they were.
        a.findViewById(R.id.brecord).performClick();
        assertEquals(a.getString(R.string.need_headset), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(a, R.id.brecord));
        assertFalse(shown(a, R.id.bstop));

        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // A wired headphone output added to the AudioManager shadow lets the next tap start
        // recording.
        shadowOf(audio).setOutputDevices(java.util.Collections.singletonList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build()));
        a.findViewById(R.id.brecord).performClick();
        assertTrue(shown(a, R.id.bstop));
        assertFalse(shown(a, R.id.brecord));

        // An ACTION_HEADSET_PLUG broadcast with state 0 reports the unplug. The receiver's effect
        // is polled because it may arrive through the looper.
        a.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        waitFor(() -> shown(a, R.id.brecord) && !shown(a, R.id.bstop));
    }

    static Dialog openEffects(Droid2PlayerActivity a) {
        a.findViewById(R.id.effect).performClick();
        // Idles so that the dialog opened by the tap is the latest one recorded.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void effectSliderIsSavedAppliedAndShownAgain() throws Exception {
        Droid2PlayerActivity a = open("Song");
        Dialog dialog = openEffects(a);
        SeekBar volume = dialog.findViewById(R.id.seek_volume);
        assertEquals("60", ((TextView) dialog.findViewById(R.id.txt_volume)).getText().toString());
        assertEquals(3.0f, RecordEngineProbe.effect(0), 1e-4);   // 60 of 0..5

        // The user drags the volume slider to its end.
        float y = volume.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        volume.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, volume.getWidth() / 2f, y, 0));
        volume.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, volume.getWidth() - 1, y, 0));
        volume.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, volume.getWidth() - 1, y, 0));
        assertEquals(100, volume.getProgress());
        assertEquals("100", ((TextView) dialog.findViewById(R.id.txt_volume)).getText().toString());
        // The slider value is stored as a float under _sbVolume, and the engine effect scales to
        // 5.0, that is, 100 of 100 mapped onto 0..5.
        assertEquals(100f, PreferenceManager.getDefaultSharedPreferences(a).getFloat("_sbVolume", -1), 0);
        assertEquals(5.0f, RecordEngineProbe.effect(0), 1e-4);

        dialog.dismiss();
        Dialog again = openEffects(a);
        // The new dialog reads the stored value back, so it opens at 100 rather than the starting
        // 60.
        assertEquals(100, ((SeekBar) again.findViewById(R.id.seek_volume)).getProgress());
        assertEquals("100", ((TextView) again.findViewById(R.id.txt_volume)).getText().toString());
    }
}
