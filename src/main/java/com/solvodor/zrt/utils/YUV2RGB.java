/*
 * Converts a planar YUV 4:2:0 frame (full Y plane, then a quarter-size U plane, then V) into
 * packed opaque ARGB ints using integer fixed-point arithmetic.
 */
package com.solvodor.zrt.utils;

public class YUV2RGB {

	public static int[] I420ToRGB(byte[] yuv, int width, int height) {
		int frameSize = width * height;
		int[] rgb = new int[frameSize];
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int c = (yuv[j * width + i] & 0xff) - 16;
				// Each 2x2 pixel block shares one chroma sample; for width 640, pixel (3,5) uses
				// chroma index 2*320+1 = 641.
				int chroma = (j / 2) * (width / 2) + i / 2;
				int d = (yuv[frameSize + chroma] & 0xff) - 128;
				int e = (yuv[frameSize + frameSize / 4 + chroma] & 0xff) - 128;
				// Coefficients are scaled by 256, with +128 rounding before >>8; Y=16, U=V=128
				// gives 0 (black), Y=235 gives 255.
				int r = clamp((298 * c + 409 * e + 128) >> 8);
				int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
				int b = clamp((298 * c + 516 * d + 128) >> 8);
				rgb[j * width + i] = 0xff000000 | r << 16 | g << 8 | b;
			}
		}
		return rgb;
	}

	private static int clamp(int value) {
		return value < 0 ? 0 : (value > 255 ? 255 : value);
	}
}
