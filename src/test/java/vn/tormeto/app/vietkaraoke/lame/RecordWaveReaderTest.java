package vn.tormeto.app.vietkaraoke.lame;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;

public class RecordWaveReaderTest {

    static byte[] chunk(String tag, byte[] body) {
        ByteBuffer b = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(tag.getBytes()).putInt(body.length).put(body);
        return b.array();
    }

    static File wav(short format, short channels, short... samples) throws IOException {
        ByteBuffer fmt = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        fmt.putShort(format).putShort(channels).putInt(22050).putInt(22050 * 2 * channels)
                .putShort((short) (2 * channels)).putShort((short) 16);
        ByteBuffer data = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short s : samples) data.putShort(s);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write("WAVE".getBytes());
        body.write(chunk("fmt ", fmt.array()));
        body.write(chunk("LIST", new byte[6]));
        body.write(chunk("data", data.array()));
        File f = File.createTempFile("rec", ".wav");
        f.deleteOnExit();
        Files.write(f.toPath(), chunk("RIFF", body.toByteArray()));
        return f;
    }

    @Test
    public void readsTheHeaderAndSplitsStereoSamples() throws Exception {
        WaveReader r = new WaveReader(wav((short) 1, (short) 2, (short) 1, (short) -1, (short) 2, (short) -2, (short) 3, (short) -3));
        r.openWave();
        assertEquals(22050, r.getSampleRate());
        assertEquals(2, r.getChannels());
        assertEquals(3, r.getTotalSamples());
        short[] left = new short[2], right = new short[2];
        assertEquals(2, r.readStereo(left, right, 2));
        assertEquals(2, r.getReadSamples());
        assertArrayEquals(new short[]{1, 2}, left);
        assertArrayEquals(new short[]{-1, -2}, right);
        assertEquals(1, r.readStereo(left, right, 2));
        assertEquals(3, left[0]);
        assertEquals(-3, right[0]);
        assertEquals(0, r.readStereo(left, right, 2));
        r.close();
    }

    @Test(expected = IOException.class)
    public void refusesAudioThatIsNotPcm() throws Exception {
        new WaveReader(wav((short) 3, (short) 1, (short) 0)).openWave();
    }
}
