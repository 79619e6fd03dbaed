package com.yang.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Box blur in plain Java: a horizontal then a vertical pass over the pixels.
 */
public class Blur {

	public static Bitmap fastblur(Context context, Bitmap src, int radius) {
		if (radius < 1)
			return src.copy(Bitmap.Config.ARGB_8888, true);
		int w = src.getWidth();
		int h = src.getHeight();
		int[] pix = new int[w * h];
		src.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		blurPass(pix, tmp, w, h, 1, w, radius);
		// The second pass walks columns: len h, step w, lineStep 1.
		blurPass(tmp, pix, h, w, w, 1, radius);
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pix, 0, w, 0, 0, w, h);
		return out;
	}

	// Blurs "lines" lines of "len" pixels; step is the distance between pixels of a line,
	// lineStep the distance between lines.
	private static void blurPass(int[] in, int[] out, int len, int lines, int step, int lineStep, int r) {
		// The window holds 2r+1 pixels, e.g. r=3 averages 7, and integer division rounds down.
		// Edge pixels repeat through clamp.
		int div = 2 * r + 1;
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			int a = 0, rr = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				int c = in[base + clamp(i, len) * step];
				a += c >>> 24;
				rr += (c >> 16) & 0xff;
				g += (c >> 8) & 0xff;
				b += c & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[base + i * step] = ((a / div) << 24) | ((rr / div) << 16) | ((g / div) << 8) | (b / div);
				int cOut = in[base + clamp(i - r, len) * step];
				int cIn = in[base + clamp(i + r + 1, len) * step];
				a += (cIn >>> 24) - (cOut >>> 24);
				rr += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
				g += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
				b += (cIn & 0xff) - (cOut & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
