/*
 * Stand-in for the app's native LAME wrapper (can't be had): encodes 16-bit PCM to MP3 through
 * the pure-Java encoder de.sciss:jump3r, wiring its modules the way its own LameEncoder does, and
 * writes title, year and comment as ID3 tags.
 */
package vn.tormeto.app.vietkaraoke.lame;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.GetAudio;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Parse;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

public class AndroidLame {
    private final Lame lame = new Lame();
    private final LameGlobalFlags gfp;

    AndroidLame(LameEncoderBuilder builder) {
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets p = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        Parse parse = new Parse();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        p.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, ver);
        new GetAudio().setModules(parse, mpg);
        parse.setModules(ver, id3, p);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);

        gfp = lame.lame_init();
        gfp.num_channels = builder.outChannels == 2 ? 2 : 1;
        gfp.in_samplerate = builder.inSampleRate;
        if (builder.outSampleRate > 0) gfp.out_samplerate = builder.outSampleRate;
        if (gfp.num_channels == 1) gfp.mode = MPEGMode.MONO;
        gfp.brate = builder.outBitrate;
        gfp.quality = builder.quality;
        // The output is a stream, so no VBR/Info frame is left to be filled in afterwards.
        gfp.bWriteVbrTag = false;
        id3.id3tag_init(gfp);
        gfp.write_id3tag_automatic = true;
        if (builder.title != null) id3.id3tag_set_title(gfp, builder.title);
        // jump3r parses the whole year as a number; LAME itself reads its leading digits.
        String year = builder.year != null ? builder.year.replaceFirst("^(\\d*).*$", "$1") : "";
        if (!year.isEmpty()) id3.id3tag_set_year(gfp, year);
        if (builder.comment != null) id3.id3tag_set_comment(gfp, builder.comment);
        if (lame.lame_init_params(gfp) < 0) throw new IllegalArgumentException("parameters not supported by LAME");
    }

    /** Encodes samples per channel from left and right (right is ignored in mono); returns the bytes written to mp3buf. */
    public int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        int[] l = new int[samples];
        int[] r = new int[samples];
        for (int i = 0; i < samples; i++) {
            l[i] = left[i] << 16;
            r[i] = right[i] << 16;
        }
        return lame.lame_encode_buffer_int(gfp, l, r, samples, mp3buf, 0, mp3buf.length);
    }

    /** Writes the last frames (and the ID3v1 tag) to mp3buf; returns the byte count. */
    public int flush(byte[] mp3buf) {
        return lame.lame_encode_flush(gfp, mp3buf, 0, mp3buf.length);
    }

    public void close() {
        lame.lame_close(gfp);
    }
}
