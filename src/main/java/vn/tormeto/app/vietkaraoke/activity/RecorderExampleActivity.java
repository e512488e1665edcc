/*
 * Base activity for recording screens. It adds audio effect controls and WAV-to-MP3 conversion to
 * the permission flow it inherits. Six effect levels are kept as floats in the default shared
 * preferences. showSettingsDialog binds them to seek bars, and each finished drag saves the new
 * level and pushes it to RecorderExample. applySettings pushes the stored levels without any UI.
 * encodeWithDialog shows a progress dialog and runs the encode on a new thread; the callbacks hand
 * each event to runOnMain, where the dialog is updated or dismissed, the result is scanned and
 * onComplete runs.
 */
package vn.tormeto.app.vietkaraoke.activity;

import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.WeakAlertDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.IntentHelper;
import unnamed.MediaScanUtils;
import unnamed.NetworkUtils;
import unnamed.ParseUtils;

import vn.tormeto.app.vietkaraoke.R;
import vn.tormeto.app.vietkaraoke.lame.AndroidLame;
import vn.tormeto.app.vietkaraoke.lame.LameEncoderBuilder;
import vn.tormeto.app.vietkaraoke.lame.WaveReader;
import vn.tormeto.app.vietkaraoke.recorder.RecorderExample;

public class RecorderExampleActivity extends PermissionActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Whether the latest onProgressChanged came from the user. onStopTrackingTouch saves only when
     * it is true, and then clears it.
     */
    private boolean changedByUser;
    /**
     * Views of the most recent progress dialog. Each encodeWithDialog call replaces them, so
     * progress always goes to the latest dialog.
     */
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView counterText;
    /**
     * Value labels and seek bars, keyed by seek bar view id. Reopening the dialog overwrites the
     * entries for the same ids with the new views.
     */
    private SparseArray<TextView> valueViews = new SparseArray<>();
    private SparseArray<SeekBar> seekBars = new SparseArray<>();

    protected void showSettingsDialog() {
        final View view = getLayoutInflater().inflate(R.layout.dialog_record_options, null, false);
        initSeekBars(view);
        new WeakAlertDialog.Builder(this).setPositiveButton(R.string.msg_close, null).setTitle(R.string.title_audio_effects).setView(view).show();
    }

    private void initSeekBars(View view) {
        // The three arrays line up by index: ids[i], valueIds[i] and values[i] are the same
        // control, and applyAudioSettings reads values in this same order.
        int[] ids = {R.id.seek_volume, R.id.seek_reverb, R.id.seek_echo, R.id.seek_bass, R.id.seek_mid, R.id.seek_treble};
        int[] valueIds = {R.id.txt_volume, R.id.txt_reverb, R.id.txt_echo, R.id.txt_bass, R.id.txt_mid, R.id.txt_treble};
        int[] values = new int[6];
        // Levels are stored as floats and truncated to ints for the seek bars. With nothing stored
        // the defaults apply, for example volume 60 and treble 0.
        values[0] = (int) readFloatPref("_sbVolume", 60.0F);
        values[1] = (int) readFloatPref("_sbReverb", 1.0F);
        values[2] = (int) readFloatPref("_sbEcho", 20.0F);
        values[3] = (int) readFloatPref("_sbBass", 50.0F);
        values[4] = (int) readFloatPref("_sbMid", 50.0F);
        values[5] = (int) readFloatPref("_sbTreble", 0.0F);
        for (int i = 0; i < ids.length; i++) {
            TextView valueView = view.findViewById(valueIds[i]);
            SeekBar seekBar = view.findViewById(ids[i]);
            valueView.setText(String.valueOf(values[i]));
            seekBar.setProgress(values[i]);
            seekBar.setOnSeekBarChangeListener(this);
            valueViews.put(ids[i], valueView);
            seekBars.put(ids[i], seekBar);
        }

        // Opening the dialog also pushes the stored levels to RecorderExample, just as
        // applySettings does.
        applyAudioSettings(values);
    }

    protected void applySettings() {
        int[] values = new int[6];
        values[0] = (int) readFloatPref("_sbVolume", 60.0F);
        values[1] = (int) readFloatPref("_sbReverb", 1.0F);
        values[2] = (int) readFloatPref("_sbEcho", 20.0F);
        values[3] = (int) readFloatPref("_sbBass", 50.0F);
        values[4] = (int) readFloatPref("_sbMid", 50.0F);
        values[5] = (int) readFloatPref("_sbTreble", 0.0F);
        applyAudioSettings(values);
    }

    private void applyAudioSettings(int[] values) {
        try {
            // Each level goes through ParseUtils.interpolate with its own bounds: 0 to 5 for mic
            // volume, 0 to 1 for reverb and echo, and 0 to 6 for EQ bands 0, 1 and 2.
            RecorderExample.SetMicVolume(ParseUtils.interpolate(values[0], 0.0F, 5.0F));
            RecorderExample.SetReverb(ParseUtils.interpolate(values[1], 0.0F, 1.0F));
            RecorderExample.SetEcho(ParseUtils.interpolate(values[2], 0.0F, 1.0F));
            RecorderExample.SetBrandEQ(0, ParseUtils.interpolate(values[3], 0.0F, 6.0F));
            RecorderExample.SetBrandEQ(1, ParseUtils.interpolate(values[4], 0.0F, 6.0F));
            RecorderExample.SetBrandEQ(2, ParseUtils.interpolate(values[5], 0.0F, 6.0F));
        }
        catch (Throwable ignored) {
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes, such as setProgress in initSeekBars, also arrive here with
        // fromUser false; they still update the label but are not saved.
        changedByUser = fromUser;
        TextView valueView = valueViews.get(seekBar.getId());
        if (valueView != null) {
            valueView.setText(String.valueOf(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!changedByUser) {
            return;
        }
        changedByUser = false;

        // The key is an underscore plus the seek bar's tag. The saved level is read back only when
        // the tag matches the names read in initSeekBars; for example, a tag of sbVolume gives
        // _sbVolume.
        String prefKey = "_" + seekBar.getTag();
        float progress = seekBar.getProgress();
        // Saved with apply(), which commits to memory at once and writes to disk in the
        // background.
        writeFloatPref(prefKey, progress);

        // These bounds are the same ones applyAudioSettings uses, so a live change and a later
        // applySettings give RecorderExample the same value.
        switch (seekBar.getId()) {
            case R.id.seek_volume:
                RecorderExample.SetMicVolume(ParseUtils.interpolate(progress, 0.0F, 5.0F));
                break;
            case R.id.seek_reverb:
                RecorderExample.SetReverb(ParseUtils.interpolate(progress, 0.0F, 1.0F));
                break;
            case R.id.seek_echo:
                RecorderExample.SetEcho(ParseUtils.interpolate(progress, 0.0F, 1.0F));
                break;
            case R.id.seek_bass:
                RecorderExample.SetBrandEQ(0, ParseUtils.interpolate(progress, 0.0F, 6.0F));
                break;
            case R.id.seek_mid:
                RecorderExample.SetBrandEQ(1, ParseUtils.interpolate(progress, 0.0F, 6.0F));
                break;
            case R.id.seek_treble:
                RecorderExample.SetBrandEQ(2, ParseUtils.interpolate(progress, 0.0F, 6.0F));
                break;
        }
    }

    private float readFloatPref(String key, float defValue) {
        return PreferenceManager.getDefaultSharedPreferences(this).getFloat(key, defValue);
    }

    private void writeFloatPref(String key, float value) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putFloat(key, value).apply();
    }

    /**
     * wav is the source and mp3 the target. onComplete runs both on success and after a reported
     * error, but not if the activity is finishing or destroyed by then.
     */
    protected void encodeWithDialog(final String wav, final String mp3, final Runnable onComplete) {
        final View view = getLayoutInflater().inflate(R.layout.dialog_progress, null, false);
        progressBar = view.findViewById(R.id.progress);
        percentText = view.findViewById(R.id.percent);
        counterText = view.findViewById(R.id.counter);

        final WeakAlertDialog dialog = new WeakAlertDialog.Builder(this)
                .setTitle(R.string.title_converting_mp3)
                .setView(view)
                .setCancelable(false)
                .create();

        // Back and outside taps can't close the dialog, so it stays until a callback dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The encode runs on a new thread; nothing here joins or stops it.
        new Thread(() -> startEncode(dialog, mp3, onComplete, wav)).start();
    }

    private void startEncode(final WeakAlertDialog dialog, final String mp3, final Runnable onComplete, final String wav) {
        encodeWavToMp3(wav, mp3, new RecordCallback() {
            @Override
            public void onProgress(int percent) {
                runOnMain(() -> updateProgress(percent));
            }

            private void updateProgress(int percent) {
                // Each callback returns early once the activity is finishing or destroyed, so
                // views of a closed screen are never touched.
                if (NetworkUtils.isFinishingOrDestroyed(RecorderExampleActivity.this)) return;
                try {
                    progressBar.setProgress(percent);
                    percentText.setText(percent + "%");
                    counterText.setText(percent + "/100");
                } catch (Throwable ignored) {
                }
            }

            @Override
            public void onError(String message) {
                runOnMain(() -> handleError(dialog, mp3, onComplete));
            }

            // A block error ends the encode. The MP3 written so far is still scanned and the WAV is
            // kept.
            private void handleError(WeakAlertDialog dialog, String mp3, Runnable onComplete) {
                if (NetworkUtils.isFinishingOrDestroyed(RecorderExampleActivity.this)) return;
                WeakAlertDialog.dismiss(dialog);

                MediaScanUtils.scanFile(RecorderExampleActivity.this, mp3);
                if (onComplete != null) {
                    onComplete.run();
                }
            }

            @Override
            public void onComplete(String path) {
                runOnMain(() -> handleComplete(dialog, path, wav, onComplete));
            }

            private void handleComplete(WeakAlertDialog dialog, final String path, final String wav, Runnable onComplete) {
                if (NetworkUtils.isFinishingOrDestroyed(RecorderExampleActivity.this)) return;

                WeakAlertDialog.dismiss(dialog);
                // The new MP3 is passed to the media scan before the source WAV is deleted.
                MediaScanUtils.scanFile(RecorderExampleActivity.this, path);
                try {
                    new File(wav).delete();
                } catch (Throwable ignored) {
                }
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
    }

    private void encodeWavToMp3(String wavPath, String mp3Path, RecordCallback recordCallback) {
        File wavFile = new File(wavPath);
        File mp3File = new File(mp3Path);

        WaveReader waveReader = new WaveReader(wavFile);
        AndroidLame lame = null;
        BufferedOutputStream mp3Stream = null;

        try {
            // Inicializa o lame para conversao
            mp3Stream = new BufferedOutputStream(new FileOutputStream(mp3File), 16384);  // create file

            // The MP3 file already exists at this point, so a WAV that fails to open still leaves
            // an empty MP3 behind, and the outer catch reports the error.
            waveReader.openWave();

            // Input and output sample rates are both the WAV's rate, and the channel count is the
            // WAV's, so the MP3 keeps the source format at a 128 bitrate. The title is the MP3
            // file name, and the year field holds today's date as yyyy/MM/dd.
            lame = new LameEncoderBuilder()
                    .setInSampleRate(waveReader.getSampleRate())
                    .setOutSampleRate(waveReader.getSampleRate())
                    .setOutChannels(waveReader.getChannels())
                    .setOutBitrate(128)
                    .setQuality(7)
                    .setTitle(mp3File.getName()).setYear(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date())).setComment(IntentHelper.buildStoreUrl("vn.tormeto.app.vietkaraoke")).build();

            // For mono input only left is filled. buff receives the encoded MP3 bytes, and 16384
            // is the most samples asked for per read.
            final short[] left = new short[16384];
            final short[] right = new short[16384];
            final byte[] buff = new byte[16384];
            int ch = waveReader.getChannels();
            int read = 0, enc = 0;
            // A running count of samples read, kept as a double so the progress division below is
            // not integer division.
            double samplesRead = 0;

            // The loop leaves through a break once a read returns zero or less, or through return
            // after an error. After a successful read the while test is always true, so it never
            // ends the loop by itself.
            do {
                try {
                    if (ch == 2) {
                        // read the data block
                        read = waveReader.readStereo(left, right, 16384);
                        if (read > 0) {
                            samplesRead += waveReader.getReadSamples();
                            enc = lame.encode(left, right, read, buff);
                        } else {
                            break;  // we have read everything
                        }
                    } else {
                        // read the data block
                        read = waveReader.readMono(left, 16384);
                        if (read > 0) {
                            samplesRead += waveReader.getReadSamples();
                            // Mono data is encoded as both channels by passing the same buffer
                            // twice.
                            enc = lame.encode(left, left, read, buff);
                        } else {
                            break;  // we have read everything
                        }
                    }

                    // A failed write is printed and ends the encode as a block error.
                    if (enc > 0) {
                        try {
                            mp3Stream.write(buff, 0, enc);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            throw ex;
                        }
                    }
                    if (null != recordCallback) {
                        // Progress is the share of all samples read so far, truncated; 8192 of
                        // 32768 samples gives 25.
                        recordCallback.onProgress((int) ((samplesRead / waveReader.getTotalSamples()) * 100.0));  // update progress
                    }

                } catch (Throwable t) {
                    // An exception inside a block is reported here once, and the encode ends.
                    if (null != recordCallback) {
                        recordCallback.onError(t.getMessage());
                    }
                    return;
                }
            } while (read >= 0);

            // Encode left samples
            enc = lame.flush(buff);
            // Completion is reported only when the flush yields bytes. A flush of zero bytes is
            // reported as "Record Error!", even when earlier blocks were written.
            if (enc > 0) {
                try {
                    mp3Stream.write(buff, 0, enc);
                    mp3Stream.flush();
                    if (null != recordCallback) {
                        recordCallback.onProgress(100);
                        recordCallback.onComplete(mp3File.getAbsolutePath());
                    }
                } catch (Throwable t) {
                    if (null != recordCallback) {
                        recordCallback.onError(t.getMessage());
                    }
                }
            } else {
                if (null != recordCallback) {
                    recordCallback.onError("Record Error!");
                }
            }
        } catch (Throwable t) {
            if (null != recordCallback) {
                recordCallback.onError(t.getMessage());
            }
        } finally {
            // Fechamento dos recursos
            try {
                // Each resource is closed in its own try, so one failure does not skip the rest.
                // mp3Stream is still null if the output file could not be created, and that close
                // failure is caught as well.
                waveReader.close();
            } catch (Throwable ignored) {
            }
            try {
                mp3Stream.close();
            } catch (Throwable ignored) {
            }
            if (lame != null) {
                try {
                    lame.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * All three methods are called on the encoding thread. onError comes at most once, in place
     * of onComplete.
     */
    private interface RecordCallback {

        void onProgress(int percent);

        void onError(String message);

        void onComplete(String path);
    }
}
