/*
 * Builds a playable MP4 in memory and writes it to a file. write makes the samples, then assembles
 * ftyp, a moov that indexes every sample, and one mdat that holds them back to back. Boxes are
 * nested byte arrays built bottom-up by box, with be, be16 and concat laying out the big-endian
 * fields, so each parent's size is known once its children exist. moov has to be built twice
 * because its chunk offset points into mdat, and mdat's position depends on moov's own length.
 */
package app.player;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stub.camera.LiveStream;

/**
 * Writes a small MP4 file as a dash camera records one: one H.264 video track (ftyp, moov, mdat)
 * of frames that are not real pictures (a key frame a second), enough for a player to read its
 * duration and size and to play it on its clock.
 */
public class Mp4Fixture {
    public static void write(File f, int width, int height, int fps, int frames) throws IOException {
        int timescale = 1000;
        // Ticks per frame on a 1000 Hz clock, by integer division. 25 fps gives 40, so a 50-frame
        // clip lasts 2000 ticks. 30 fps gives 33, so the duration comes out slightly short.
        int delta = timescale / fps;
        byte[][] samples = new byte[frames][];
        for (int i = 0; i < frames; i++) {
            byte[] nal = new byte[200];
            // These are H.264 NAL headers: 0x65 is an IDR slice and 0x41 a non-IDR slice, so
            // frames 0, fps, 2·fps and so on are the key frames.
            nal[0] = (byte) (i % fps == 0 ? 0x65 : 0x41);
            for (int k = 1; k < nal.length; k++) nal[k] = (byte) (i + k);
            // Each sample is its NAL unit prefixed by a 4-byte big-endian length, the length size
            // that avcC's 0xff byte declares.
            samples[i] = concat(be(nal.length), nal);
        }
        byte[] sps = LiveStream.sps(width, height);
        byte[] pps = {0x68, (byte) 0xce, 0x38, (byte) 0x80};
        byte[] ftyp = box("ftyp", concat("isom".getBytes("US-ASCII"), be(0x200),
                "isomiso2avc1mp41".getBytes("US-ASCII")));
        // moov is built twice: the chunk offset depends on its own size
        byte[] moov = moov(width, height, timescale, delta, frames, samples, sps, pps, 0);
        // Offset of the first sample byte: everything before mdat plus mdat's own 8-byte header.
        // Rebuilding moov with this value cannot change moov's length, because stco stores it in a
        // fixed 4 bytes.
        int dataOffset = ftyp.length + moov.length + 8;
        moov = moov(width, height, timescale, delta, frames, samples, sps, pps, dataOffset);
        ByteArrayOutputStream mdat = new ByteArrayOutputStream();
        // Samples are written in the order stsz lists their sizes, so sample i sits at dataOffset
        // plus the sizes of the samples before it.
        for (byte[] s : samples) mdat.write(s);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(ftyp);
            out.write(moov);
            out.write(box("mdat", mdat.toByteArray()));
        }
    }

    private static byte[] moov(int w, int h, int timescale, int delta, int n, byte[][] samples,
            byte[] sps, byte[] pps, int dataOffset) throws IOException {
        int duration = n * delta;
        byte[] mvhd = box("mvhd", concat(be(0), be(0), be(0), be(timescale), be(duration),
                be(0x00010000), new byte[] {1, 0}, new byte[10], matrix(), new byte[24], be(2)));
        byte[] tkhd = box("tkhd", concat(be(7), be(0), be(0), be(1), be(0), be(duration),
                new byte[8], new byte[8], matrix(), be(w << 16), be(h << 16)));
        byte[] mdhd = box("mdhd", concat(be(0), be(0), be(0), be(timescale), be(duration),
                new byte[] {0x55, (byte) 0xc4, 0, 0}));
        byte[] hdlr = box("hdlr", concat(be(0), be(0), "vide".getBytes("US-ASCII"), new byte[12],
                "VideoHandler\0".getBytes("US-ASCII")));
        byte[] vmhd = box("vmhd", concat(be(1), new byte[8]));
        byte[] dinf = box("dinf", box("dref", concat(be(0), be(1), box("url ", be(1)))));
        // avcC copies profile, compatibility and level from sps[1..3], so the SPS must begin with
        // its NAL header byte and carry no start code. 0xe1 announces exactly one SPS.
        byte[] avcC = box("avcC", concat(new byte[] {1, sps[1], sps[2], sps[3], (byte) 0xff, (byte) 0xe1},
                be16(sps.length), sps, new byte[] {1}, be16(pps.length), pps));
        byte[] avc1 = box("avc1", concat(new byte[6], be16(1), new byte[16], be16(w), be16(h),
                be(0x00480000), be(0x00480000), be(0), be16(1), new byte[32], be16(0x18),
                be16(0xffff), avcC));
        byte[] stsd = box("stsd", concat(be(0), be(1), avc1));
        byte[] stts = box("stts", concat(be(0), be(1), be(n), be(delta)));
        ByteArrayOutputStream sizes = new ByteArrayOutputStream();
        for (byte[] s : samples) sizes.write(be(s.length));
        byte[] stsz = box("stsz", concat(be(0), be(0), be(n), sizes.toByteArray()));
        // A single entry puts all n samples in chunk 1, which stco then places at dataOffset.
        byte[] stsc = box("stsc", concat(be(0), be(1), be(1), be(n), be(1)));
        byte[] stco = box("stco", concat(be(0), be(1), be(dataOffset)));
        byte[] stbl = box("stbl", concat(stsd, stts, stsc, stsz, stco));
        byte[] minf = box("minf", concat(vmhd, dinf, stbl));
        byte[] mdia = box("mdia", concat(mdhd, hdlr, minf));
        byte[] trak = box("trak", concat(tkhd, mdia));
        return box("moov", concat(mvhd, trak));
    }

    private static byte[] matrix() {
        return concat(be(0x00010000), be(0), be(0), be(0), be(0x00010000), be(0), be(0), be(0),
                be(0x40000000));
    }

    /**
     * The 32-bit size includes the 8-byte header. writeBytes keeps only the low byte of each char,
     * so type must be four ASCII characters.
     */
    private static byte[] box(String type, byte[] body) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(8 + body.length);
        d.writeBytes(type);
        d.write(body);
        return b.toByteArray();
    }

    private static byte[] be(int v) {
        return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static byte[] be16(int v) {
        return new byte[] {(byte) (v >> 8), (byte) v};
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) b.write(p, 0, p.length);
        return b.toByteArray();
    }
}
