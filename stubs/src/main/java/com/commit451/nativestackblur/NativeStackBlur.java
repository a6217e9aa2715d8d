// Stand-in for NativeStackBlur (com.commit451.nativestackblur), whose blur runs in native code.
// This one blurs in plain Java: two box passes per direction, which together weigh each
// neighbour by a tent of the given radius, as a stack blur does.
package com.commit451.nativestackblur;

import android.graphics.Bitmap;

public final class NativeStackBlur {

    private NativeStackBlur() {
    }

    /**
     * Returns a blurred ARGB_8888 copy; the given bitmap is left as it was.
     */
    public static Bitmap process(Bitmap original, int radius) {
        Bitmap bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        // Stack blur weighs neighbours by a tent reaching radius pixels; two passes of box radius
        // k reach 2k, so even radii match (4 gives k 2) but odd ones widen by one (5 gives k 3,
        // reach 6).
        int boxRadius = (radius + 1) / 2;
        if (boxRadius < 1) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, height, width, width, 1, boxRadius);
            boxBlur(buffer, pixels, width, height, 1, width, boxRadius);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each pixel with the radius pixels on either side along its line; pixels past the
     * edge repeat the edge pixel.
     */
    private static void boxBlur(int[] in, int[] out, int lines, int length, int lineStep, int step, int radius) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            long a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (int) ((a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window));
                int leaving = in[start + clamp(i - radius, length) * step];
                int entering = in[start + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
