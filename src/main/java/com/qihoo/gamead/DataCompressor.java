/*
 * Deflates a byte array at the highest compression level, then XORs the first byte and the byte at
 * index length/2 with fixed masks.
 */
package com.qihoo.gamead;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

public class DataCompressor
{
	public static byte[] compress(byte[] input) throws IOException
	{
		Deflater df = new Deflater();
		df.setLevel(Deflater.BEST_COMPRESSION);
		df.setInput(input);

		ByteArrayOutputStream baos = new ByteArrayOutputStream(input.length);
		df.finish();
		byte[] buff = new byte[2048];
		// finish() was already called, so this loop drains all output in 2048-byte chunks until
		// the stream ends.
		while(!df.finished())
		{
			int count = df.deflate(buff);
			baos.write(buff, 0, count);
		}

		byte[] output = baos.toByteArray();
		output[0] = (byte) (output[0] ^ 0x24);
		output[output.length/2] = (byte) (output[output.length/2] ^ 0x11);

		baos.close();
		return output;
	}
}
