/*
 * Declares static native entry points into the RecorderExample library, which the static block
 * loads the first time the class is used: setup with a Context, effect settings such as echo,
 * reverb and per-band values, starting and stopping audio with file paths, background and
 * foreground switches, and mic volume.
 */
package vn.tormeto.app.vietkaraoke.recorder;

import android.content.Context;

public class RecorderExample {
    static {
        System.loadLibrary("RecorderExample");
    }

    public static native void Initialize(Context context);

    public static native void EnableAudioEffect(boolean isEnable);
    public static native void SetEcho(float value);
    public static native void SetReverb(float value);
    public static native void SetBrandEQ(int band, float value);

    public static native void StartAudio(int sampleRate, int bufferSize, boolean enableFilter, boolean enableRecord,
                                         String bgFile, String recRawFile);
    public static native boolean StopAudio();
    public static native void SetAudioBackground();
    public static native void SetAudioForeground();
    public static native void SetMicVolume(float micVolume);
}
