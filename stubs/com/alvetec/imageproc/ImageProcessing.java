// Stand-in for the Alvetec image processing SDK: finds the light document in a picture, crops it and makes a black and white copy.
package com.alvetec.imageproc;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

public class ImageProcessing {

	/** Threshold of the black and white pass, 0 to 100. */
	public int b = 50;
	/** True when the threshold is to be chosen from the image. */
	public boolean m;
	/** True when a front side was found. */
	public boolean c;
	/** The black and white result. */
	public Bitmap g;
	/** The cropped colour image, its stored copy and its grey levels. */
	public Bitmap h;
	public Bitmap i;
	public int[] j;

	private final boolean front;

	public ImageProcessing(boolean front) {
		this.front = front;
	}

	/**
	 * Finds the document inside the frame (fractions of the picture) as the box of pixels lighter
	 * than the frame's mean, fills corners (top left, top right, bottom right, bottom left) and
	 * returns a copy of the picture.
	 */
	public Bitmap a(Bitmap src, Point[] corners, ArrayList<String> errors, Object listener, RectF frame, Rect cropRect) {
		Rect area = frame == null ? new Rect(0, 0, src.getWidth(), src.getHeight())
				: new Rect((int) (frame.left * src.getWidth()), (int) (frame.top * src.getHeight()),
						(int) (frame.right * src.getWidth()), (int) (frame.bottom * src.getHeight()));
		int step = Math.max(1, Math.min(area.width(), area.height()) / 200);
		long sum = 0;
		int count = 0;
		for (int y = area.top; y < area.bottom; y += step) {
			for (int x = area.left; x < area.right; x += step) {
				sum += grey(src.getPixel(x, y));
				count++;
			}
		}
		int mean = count == 0 ? 0 : (int) (sum / count);
		int left = area.right, top = area.bottom, right = area.left, bottom = area.top;
		for (int y = area.top; y < area.bottom; y += step) {
			for (int x = area.left; x < area.right; x += step) {
				if (grey(src.getPixel(x, y)) >= mean) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		if (right - left < area.width() / 4 || bottom - top < area.height() / 4) {
			errors.add(front ? "FrontRecognition" : "Recognition");
			return null;
		}
		corners[0] = new Point(left, top);
		corners[1] = new Point(right, top);
		corners[2] = new Point(right, bottom);
		corners[3] = new Point(left, bottom);
		c = front;
		return src.copy(Bitmap.Config.ARGB_8888, false);
	}

	/** Crops the picture to the corners found before. */
	public Bitmap a(Bitmap src, Point[] corners, ArrayList<String> errors, Object listener) {
		if (corners[0] == null || corners[2] == null) {
			errors.add("CropError");
			return null;
		}
		int left = Math.max(0, corners[0].x), top = Math.max(0, corners[0].y);
		int right = Math.min(src.getWidth(), corners[2].x + 1), bottom = Math.min(src.getHeight(), corners[2].y + 1);
		h = Bitmap.createBitmap(src, left, top, right - left, bottom - top);
		return h;
	}

	/** Keeps the cropped image, scaled to at most 1600 pixels wide, for the black and white pass. */
	public void a(Bitmap cropped) {
		float scale = Math.min(1f, 1600f / cropped.getWidth());
		i = Bitmap.createScaledBitmap(cropped, Math.max(1, (int) (cropped.getWidth() * scale)),
				Math.max(1, (int) (cropped.getHeight() * scale)), true);
	}

	/** Reads the grey levels of the kept image; in the automatic pass the threshold is their mean. */
	public void a(ArrayList<String> errors) {
		Bitmap source = i != null ? i : h;
		if (source == null) {
			errors.add("SystemError");
			return;
		}
		int[] pixels = new int[source.getWidth() * source.getHeight()];
		source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
		long sum = 0;
		for (int n = 0; n < pixels.length; n++) {
			pixels[n] = grey(pixels[n]);
			sum += pixels[n];
		}
		j = pixels;
		if (m && pixels.length > 0) {
			b = (int) (sum / pixels.length * 100 / 255);
		}
	}

	/** Makes the black and white image: grey levels below the threshold turn black. */
	public void b(ArrayList<String> errors) {
		Bitmap source = i != null ? i : h;
		if (j == null || source == null) {
			errors.add("SystemError");
			return;
		}
		int limit = b * 255 / 100;
		int[] out = new int[j.length];
		for (int n = 0; n < j.length; n++) {
			out[n] = j[n] < limit ? Color.BLACK : Color.WHITE;
		}
		g = Bitmap.createBitmap(out, source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
	}

	private static int grey(int color) {
		return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
	}
}
