package vn.tormeto.app.vietkaraoke.recorder;

/** Reads back the effect values the audio engine stand-in (stubs/native) keeps. */
public class RecordEngineProbe {
    /** 0 mic volume, 1 reverb, 2 echo, 3..5 EQ bands 0..2. */
    public static native float effect(int which);
}
