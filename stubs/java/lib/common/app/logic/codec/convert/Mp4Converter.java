// Stand-in for the maker's MP4 converter (a native remuxer, not served), not the real library:
// only the member the app calls. It really rewrites the container of a QuickTime/ISO file (MOV,
// MP4) as MP4: the boxes are copied as they are and the file-type box names the MP4 brands, so
// every chunk offset stays valid. Sources of other containers (TS, AVI) cannot be remuxed here and
// fail.
package lib.common.app.logic.codec.convert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class Mp4Converter {
    public static final int ERR_READ = -1;
    public static final int ERR_FORMAT = -2;
    public static final int ERR_WRITE = -3;

    /** Writes src as an MP4 file at dst; 0 when done, a negative error code otherwise. */
    public static int convert(String src, String dst) {
        File in = new File(src);
        byte[] head = new byte[12];
        try (InputStream is = new FileInputStream(in)) {
            if (is.read(head) != head.length) {
                return ERR_FORMAT;
            }
        } catch (IOException e) {
            return ERR_READ;
        }
        long size = ((head[0] & 0xffL) << 24) | ((head[1] & 0xff) << 16) | ((head[2] & 0xff) << 8) | (head[3] & 0xff);
        String type = new String(head, 4, 4, StandardCharsets.ISO_8859_1);
        // a file-type box of at least its major brand and version, which are rewritten in place
        if (!type.equals("ftyp") || size < 16 || size > in.length()) {
            return ERR_FORMAT;
        }
        try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(dst)) {
            byte[] ftyp = new byte[(int) size];
            if (is.read(ftyp) != ftyp.length) {
                return ERR_READ;
            }
            System.arraycopy("isom".getBytes(StandardCharsets.ISO_8859_1), 0, ftyp, 8, 4);
            ftyp[12] = 0;
            ftyp[13] = 0;
            ftyp[14] = 2;
            ftyp[15] = 0;
            // compatible brands: as many "mp41" as fit where the source named its own
            for (int at = 16; at + 4 <= ftyp.length; at += 4) {
                System.arraycopy("mp41".getBytes(StandardCharsets.ISO_8859_1), 0, ftyp, at, 4);
            }
            os.write(ftyp);
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = is.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        } catch (IOException e) {
            new File(dst).delete();
            return ERR_WRITE;
        }
        return 0;
    }
}
