/*
 * Stand-in for the MP3 encoder wrapper's builder (the app's native LAME wrapper can't be had):
 * collects the settings RecorderExampleActivity passes; build() makes an AndroidLame that hands
 * the encoding on to the pure-Java encoder de.sciss:jump3r.
 */
package vn.tormeto.app.vietkaraoke.lame;

public class LameEncoderBuilder {
    int inSampleRate = 44100;
    int outSampleRate;
    int outChannels = 2;
    int outBitrate = 128;
    int quality = 5;
    String title;
    String year;
    String comment;

    public LameEncoderBuilder setInSampleRate(int rate) { inSampleRate = rate; return this; }

    public LameEncoderBuilder setOutSampleRate(int rate) { outSampleRate = rate; return this; }

    public LameEncoderBuilder setOutChannels(int channels) { outChannels = channels; return this; }

    public LameEncoderBuilder setOutBitrate(int kbps) { outBitrate = kbps; return this; }

    public LameEncoderBuilder setQuality(int q) { quality = q; return this; }

    public LameEncoderBuilder setTitle(String s) { title = s; return this; }

    public LameEncoderBuilder setYear(String s) { year = s; return this; }

    public LameEncoderBuilder setComment(String s) { comment = s; return this; }

    public AndroidLame build() { return new AndroidLame(this); }
}
