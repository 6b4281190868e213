// Stand-in for Bambuser's native AMR-NB encoder: one 12.2 kbit/s AMR file frame per 160 samples (coarse level code, not ACELP).
package com.bambuser.broadcaster;

/**
 * Turns 16-bit little-endian mono PCM at 8 kHz into AMR file-format frames (RFC 4867 section 5):
 * a header byte (frame type 7, quality bit set) followed by 31 payload bytes. Each payload byte is
 * the mean absolute level of a slice of the frame's samples, so the frames follow the input.
 */
public class AmrEncoder {

	public static final int FRAME_SAMPLES = 160;
	public static final int FRAME_BYTES = 32;
	private static final byte HEADER_MR122 = (byte) ((7 << 3) | 0x04);

	/** Encodes the samples in in[inOff, inOff+inLen) and returns the number of bytes written to out. */
	public int encode(byte[] in, int inOff, int inLen, byte[] out, int outOff) {
		int samples = inLen / 2;
		int written = 0;
		for (int start = 0; start < samples; start += FRAME_SAMPLES) {
			int count = Math.min(FRAME_SAMPLES, samples - start);
			int o = outOff + written;
			out[o] = HEADER_MR122;
			for (int b = 0; b < FRAME_BYTES - 1; b++) {
				int from = start + b * count / (FRAME_BYTES - 1);
				int to = Math.max(from + 1, start + (b + 1) * count / (FRAME_BYTES - 1));
				long sum = 0;
				for (int s = from; s < to && s < start + count; s++) {
					int p = inOff + s * 2;
					sum += Math.abs((short) ((in[p] & 0xff) | (in[p + 1] << 8)));
				}
				out[o + 1 + b] = (byte) (sum / Math.max(1, to - from) >> 7);
			}
			written += FRAME_BYTES;
		}
		return written;
	}
}
