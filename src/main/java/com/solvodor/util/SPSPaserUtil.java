/*
 * Pulls the coded picture size out of an H.264 sequence parameter set. The private constructor
 * copies the first len bytes into rbsp without emulation-prevention bytes. sps_parser then skips
 * the one-byte NAL header and reads the syntax in order with the bit readers u, ue and se,
 * discarding every field before the size. out must hold two ints: out[0] gets the width in
 * macroblocks minus one, and out[1] the frame height in macroblocks minus one.
 */
package com.solvodor.util;

public class SPSPaserUtil {
	private byte[] rbsp;
	private int length;
	private int bitPos;

	private SPSPaserUtil(byte[] nal, int len) {
		rbsp = new byte[len];
		int zeros = 0;
		for (int i = 0; i < len; i++) {
			// A 3 that follows two zero bytes is an emulation-prevention byte and is dropped, so
			// 00 00 03 01 becomes 00 00 01.
			if (zeros >= 2 && nal[i] == 3) {
				zeros = 0;
				continue;
			}
			rbsp[length++] = nal[i];
			zeros = nal[i] == 0 ? zeros + 1 : 0;
		}
	}

	public static void sps_parser(byte[] sps, int len, int[] out) {
		SPSPaserUtil r = new SPSPaserUtil(sps, len);
		r.u(8);
		int profileIdc = r.u(8);
		r.u(16);
		r.ue();
		if (profileIdc == 100 || profileIdc == 110 || profileIdc == 122 || profileIdc == 244 || profileIdc == 44
				|| profileIdc == 83 || profileIdc == 86 || profileIdc == 118 || profileIdc == 128 || profileIdc == 138
				|| profileIdc == 139 || profileIdc == 134 || profileIdc == 135) {
			int chromaFormatIdc = r.ue();
			if (chromaFormatIdc == 3) {
				r.u(1);
			}
			r.ue();
			r.ue();
			r.u(1);
			if (r.u(1) == 1) {
				for (int i = 0; i < (chromaFormatIdc != 3 ? 8 : 12); i++) {
					if (r.u(1) == 1) {
						r.scalingList(i < 6 ? 16 : 64);
					}
				}
			}
		}
		r.ue();
		int picOrderCntType = r.ue();
		if (picOrderCntType == 0) {
			r.ue();
		} else if (picOrderCntType == 1) {
			r.u(1);
			r.se();
			r.se();
			int cycle = r.ue();
			for (int i = 0; i < cycle; i++) {
				r.se();
			}
		}
		r.ue();
		r.u(1);
		int widthInMbsMinus1 = r.ue();
		int heightInMapUnitsMinus1 = r.ue();
		int frameMbsOnly = r.u(1);
		out[0] = widthInMbsMinus1;
		// Without frame_mbs_only the height counts field pairs, so heightInMapUnitsMinus1 16 and
		// frameMbsOnly 0 give 2*17-1 = 33.
		out[1] = (2 - frameMbsOnly) * (heightInMapUnitsMinus1 + 1) - 1;
	}

	private void scalingList(int size) {
		int last = 8;
		int next = 8;
		for (int j = 0; j < size && next != 0; j++) {
			next = (last + se() + 256) % 256;
			last = next == 0 ? last : next;
		}
	}

	private int u(int n) {
		int value = 0;
		for (int i = 0; i < n; i++) {
			int bit = bitPos < length * 8 ? rbsp[bitPos >> 3] >> (7 - (bitPos & 7)) & 1 : 0;
			bitPos++;
			value = value << 1 | bit;
		}
		return value;
	}

	private int ue() {
		int zeros = 0;
		// Reads past the end return 0 bits, so the 32-zero cap keeps this loop finite. For the
		// bits 00111, zeros is 2 and u(2) is 3, which gives 3+3 = 6.
		while (u(1) == 0 && zeros < 32) {
			zeros++;
		}
		return zeros == 0 ? 0 : (1 << zeros) - 1 + u(zeros);
	}

	private int se() {
		int value = ue();
		return (value & 1) == 1 ? (value + 1) / 2 : -(value / 2);
	}
}
