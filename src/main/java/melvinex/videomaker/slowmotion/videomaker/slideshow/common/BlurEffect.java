/*
 * Produces a blurred ARGB_8888 copy of a bitmap. blurRenderScript uses the platform blur intrinsic
 * below Android 12. On Android 12 and later, or whenever RenderScript throws, it falls back to
 * fastblur at full size. fastblur scales a copy, then runs boxBlur along rows into one buffer and
 * along columns back into the other; clamp makes the window repeat edge pixels.
 */
package melvinex.videomaker.slowmotion.videomaker.slideshow.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurEffect {

    // RenderScript is deprecated from Android 12 (API 31) on; there, and where it is missing, the blur runs in Java
    public static Bitmap blurRenderScript(Context context, Bitmap smallBitmap, int radius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return fastblur(smallBitmap, 1.0f, radius);
        }
        try {
            // A mutable ARGB_8888 copy receives the result and matches the four-byte U8_4 element
            // of the blur script.
            Bitmap bitmap = smallBitmap.copy(Bitmap.Config.ARGB_8888, true);
            RenderScript renderScript = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
            Allocation output = Allocation.createTyped(renderScript, input.getType());
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            // The intrinsic accepts radii from 1 to 25 only, so 40 becomes 25 and 0 becomes 1; the
            // fallback receives the radius unclamped.
            blur.setRadius(Math.max(1, Math.min(25, radius)));
            blur.setInput(input);
            blur.forEach(output);
            output.copyTo(bitmap);
            renderScript.destroy();
            return bitmap;
        } catch (RuntimeException | LinkageError e) {
            return fastblur(smallBitmap, 1.0f, radius);
        }
    }

    // Box blur (one horizontal and one vertical pass) of a copy scaled by scale.
    public static Bitmap fastblur(Bitmap sentBitmap, float scale, int radius) {
        int width = Math.max(1, Math.round(sentBitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(sentBitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(sentBitmap, width, height, false);
        Bitmap bitmap = scaled.copy(Bitmap.Config.ARGB_8888, true);
        // The scaled bitmap may be the input object itself; recycling only a separate object keeps
        // the caller's bitmap usable.
        if (scaled != sentBitmap) {
            scaled.recycle();
        }
        if (radius < 1) {
            return bitmap;
        }
        int[] pixels = new int[width * height];
        int[] temp = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Rows go from pixels into temp, columns go from temp back into pixels, and setPixels then
        // writes pixels out.
        boxBlur(pixels, temp, width, height, radius, true);
        boxBlur(temp, pixels, width, height, radius, false);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Takes a sliding average of 2*radius+1 pixels per channel along each row or, with step width,
     * each column. Moving one pixel subtracts the leaving sample and adds the entering one, so the
     * cost does not grow with radius.
     */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int div = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the sums for position 0: with radius 2 it reads indices 0,0,0,1,2, so the
            // edge pixel counts three times.
            for (int k = -radius; k <= radius; k++) {
                int p = src[start + clamp(k, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int k = 0; k < length; k++) {
                dst[start + k * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                // Shifts the window to k+1: with radius 2 at k=0 it drops index clamp(-2)=0 and
                // adds index 3, giving 0,0,1,2,3.
                int out = src[start + clamp(k - radius, length) * step];
                int in = src[start + clamp(k + radius + 1, length) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
