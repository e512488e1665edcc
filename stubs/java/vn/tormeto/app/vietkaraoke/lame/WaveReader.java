/*
 * Stand-in for the MP3 encoder wrapper's WAV reader (the app's library can't be had): reads a
 * 16-bit PCM RIFF/WAVE file's header and samples.
 */
package vn.tormeto.app.vietkaraoke.lame;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class WaveReader {
    private final File file;
    private DataInputStream in;
    private int sampleRate;
    private int channels;
    private int sampleBits;
    private long dataSize;
    private long dataLeft;
    private int readSamples;

    public WaveReader(File file) {
        this.file = file;
    }

    /** Reads the header up to the start of the "data" chunk. */
    public void openWave() throws IOException {
        in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        if (!"RIFF".equals(readTag())) throw new IOException("not a RIFF file");
        readInt();
        if (!"WAVE".equals(readTag())) throw new IOException("not a WAVE file");
        while (true) {
            String tag = readTag();
            long size = readInt() & 0xffffffffL;
            if ("fmt ".equals(tag)) {
                int format = readShort();
                channels = readShort();
                sampleRate = readInt();
                readInt();
                readShort();
                sampleBits = readShort();
                if (format != 1 || sampleBits != 16) throw new IOException("not 16-bit PCM");
                in.skipBytes((int) (size - 16));
            } else if ("data".equals(tag)) {
                if (channels == 0) throw new IOException("no fmt chunk");
                dataSize = dataLeft = size;
                return;
            } else {
                in.skipBytes((int) size);
            }
        }
    }

    public int getSampleRate() { return sampleRate; }

    public int getChannels() { return channels; }

    /** Samples per channel in the data chunk. */
    public long getTotalSamples() { return dataSize / (2L * channels); }

    /** Samples per channel read by the last read call. */
    public int getReadSamples() { return readSamples; }

    /** Reads up to max samples of a mono file; returns the count, 0 at the end. */
    public int readMono(short[] buf, int max) throws IOException {
        return read(buf, null, max);
    }

    /** Reads up to max sample frames of a stereo file; returns the count, 0 at the end. */
    public int readStereo(short[] left, short[] right, int max) throws IOException {
        return read(left, right, max);
    }

    private int read(short[] left, short[] right, int max) throws IOException {
        int n = 0;
        while (n < max && dataLeft >= 2L * channels) {
            left[n] = (short) readShort();
            if (right != null) right[n] = (short) readShort();
            for (int c = right != null ? 2 : 1; c < channels; c++) readShort();
            dataLeft -= 2L * channels;
            n++;
        }
        readSamples = n;
        return n;
    }

    public void close() throws IOException {
        if (in != null) in.close();
    }

    private String readTag() throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return new String(b, "US-ASCII");
    }

    private int readInt() throws IOException {
        return Integer.reverseBytes(in.readInt());
    }

    private int readShort() throws IOException {
        return Short.reverseBytes(in.readShort());
    }
}
