/*
 * Deflates a byte array at best compression into a growable buffer, then XORs two bytes of the
 * result. The output is therefore not plain zlib data until those two bytes are XORed back.
 */
package com.qihoo.gamead;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

public class Compressor {
	public static byte[] compress(byte[] src) throws IOException {
        Deflater gzip = new Deflater();
        gzip.setLevel(Deflater.BEST_COMPRESSION);
        gzip.setInput(src);

        ByteArrayOutputStream out = new ByteArrayOutputStream(src.length);

        gzip.finish();

        // After finish(), deflate is called in 2 KB steps until the deflater reports finished, so
        // output of any size is gathered.
        byte[] buf = new byte[1024 * 2];
        while (!gzip.finished()) {
        	int count = gzip.deflate(buf);
            out.write(buf, 0, count);
        }

        // Scramble the first and middle bytes of the deflated output
        byte[] ret = out.toByteArray();
        ret[0] = (byte)(ret[0] ^ 0x24);
        // For a 10-byte result, the second change falls on index 5.
        ret[ret.length / 2] = (byte)(ret[ret.length / 2] ^ 0x11);
        
        out.close();
        out = null;

        return ret;
    }
}
