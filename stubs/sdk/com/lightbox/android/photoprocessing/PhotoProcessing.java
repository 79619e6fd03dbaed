/*
 * Stand-in for the lightbox PhotoProcessing native filter library, which is not served:
 * plain Java pixel filters for the filter ids EditActivity offers (1 auto-fix, 5 vintage,
 * 6 black and white, 7 light, 9 warm, 10 HDR-like local contrast). Any other id gives an
 * unchanged copy. The result is always a new mutable ARGB_8888 bitmap.
 */
package com.lightbox.android.photoprocessing;

import android.graphics.Bitmap;

public class PhotoProcessing {

	public static Bitmap filterPhoto(Bitmap bitmap, int filterId) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] px = new int[w * h];
		bitmap.getPixels(px, 0, w, 0, 0, w, h);
		switch (filterId) {
		case 1:
			autoFix(px);
			break;
		case 5:
			vintage(px);
			break;
		case 6:
			blackAndWhite(px);
			break;
		case 7:
			light(px);
			break;
		case 9:
			warm(px);
			break;
		case 10:
			hdr(px, w, h);
			break;
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(px, 0, w, 0, 0, w, h);
		return out;
	}

	/** Stretches each channel so its darkest value becomes 0 and its brightest 255. */
	private static void autoFix(int[] px) {
		int[] min = { 255, 255, 255 };
		int[] max = { 0, 0, 0 };
		for (int p : px) {
			for (int c = 0; c < 3; c++) {
				int v = channel(p, c);
				min[c] = Math.min(min[c], v);
				max[c] = Math.max(max[c], v);
			}
		}
		int[][] lut = new int[3][256];
		for (int c = 0; c < 3; c++) {
			int range = max[c] - min[c];
			for (int v = 0; v < 256; v++) {
				lut[c][v] = range == 0 ? v : (v - min[c]) * 255 / range;
			}
		}
		for (int i = 0; i < px.length; i++) {
			px[i] = rgb(lut[0][channel(px[i], 0)], lut[1][channel(px[i], 1)], lut[2][channel(px[i], 2)]);
		}
	}

	/** Sepia tone, a little faded. */
	private static void vintage(int[] px) {
		for (int i = 0; i < px.length; i++) {
			int r = channel(px[i], 0), g = channel(px[i], 1), b = channel(px[i], 2);
			int sr = (393 * r + 769 * g + 189 * b) / 1000;
			int sg = (349 * r + 686 * g + 168 * b) / 1000;
			int sb = (272 * r + 534 * g + 131 * b) / 1000;
			px[i] = rgb(Math.min(sr, 255) * 85 / 100 + 25, Math.min(sg, 255) * 85 / 100 + 20,
					Math.min(sb, 255) * 85 / 100 + 15);
		}
	}

	private static void blackAndWhite(int[] px) {
		for (int i = 0; i < px.length; i++) {
			int y = luma(px[i]);
			px[i] = rgb(y, y, y);
		}
	}

	/** Brightens the shadows and midtones (gamma 0.7). */
	private static void light(int[] px) {
		int[] lut = new int[256];
		for (int v = 0; v < 256; v++) {
			lut[v] = (int) Math.round(255 * Math.pow(v / 255.0, 0.7));
		}
		for (int i = 0; i < px.length; i++) {
			px[i] = rgb(lut[channel(px[i], 0)], lut[channel(px[i], 1)], lut[channel(px[i], 2)]);
		}
	}

	/** More red and yellow, less blue. */
	private static void warm(int[] px) {
		for (int i = 0; i < px.length; i++) {
			px[i] = rgb(channel(px[i], 0) * 110 / 100 + 12, channel(px[i], 1) + 6,
					channel(px[i], 2) * 85 / 100);
		}
	}

	/** Adds each pixel's difference from its blurred surroundings: local contrast. */
	private static void hdr(int[] px, int w, int h) {
		int[] y = new int[px.length];
		for (int i = 0; i < px.length; i++) {
			y[i] = luma(px[i]);
		}
		int[] blurred = boxBlur(y, w, h, Math.max(1, Math.max(w, h) / 40));
		for (int i = 0; i < px.length; i++) {
			int d = (y[i] - blurred[i]) * 3 / 2;
			px[i] = rgb(channel(px[i], 0) + d, channel(px[i], 1) + d, channel(px[i], 2) + d);
		}
	}

	private static int[] boxBlur(int[] src, int w, int h, int r) {
		int[] tmp = new int[src.length];
		int[] dst = new int[src.length];
		for (int row = 0; row < h; row++) {
			blurLine(src, tmp, row * w, 1, w, r);
		}
		for (int col = 0; col < w; col++) {
			blurLine(tmp, dst, col, w, h, r);
		}
		return dst;
	}

	/** Running-sum box blur of one row or column of n values, edges repeated. */
	private static void blurLine(int[] src, int[] dst, int start, int step, int n, int r) {
		int sum = 0;
		for (int i = -r; i <= r; i++) {
			sum += src[start + Math.min(Math.max(i, 0), n - 1) * step];
		}
		for (int i = 0; i < n; i++) {
			dst[start + i * step] = sum / (2 * r + 1);
			sum += src[start + Math.min(i + r + 1, n - 1) * step] - src[start + Math.max(i - r, 0) * step];
		}
	}

	private static int channel(int p, int c) {
		return (p >> (16 - 8 * c)) & 0xff;
	}

	private static int luma(int p) {
		return (299 * channel(p, 0) + 587 * channel(p, 1) + 114 * channel(p, 2)) / 1000;
	}

	private static int rgb(int r, int g, int b) {
		return 0xff000000 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : v > 255 ? 255 : v;
	}
}
