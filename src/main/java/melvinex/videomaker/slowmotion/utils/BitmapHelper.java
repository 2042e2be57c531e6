/*
 * Decodes an image file into a Bitmap that is downscaled by a power-of-two sample size. Large
 * pictures are therefore loaded close to a requested height and width instead of at full
 * resolution.
 */
package melvinex.videomaker.slowmotion.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapHelper {

    public static Bitmap decodeBitmapFromFile(String pathName, int requireHight, int requireWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outHeight and outWidth and allocates no pixels. The second
        // pass clears the flag and does the real decode at the chosen sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        options.inSampleSize = calculateSampleSize(options, requireHight, requireWidth);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    private static int calculateSampleSize(BitmapFactory.Options options, int requireHight, int requireWidth) {
        int inSampleSize = 1;
        int hight = options.outHeight;
        int width = options.outWidth;
        if (hight > requireHight || width > requireWidth) {
            int halfHeght = hight / 2;
            int halfWidth = width / 2;
            // The size doubles only while both halved sides, divided by the current size, still
            // exceed the request. For example, 3000x4000 against 500x500 stops at 4 because 1500/4
            // = 375, and it decodes 750x1000.
            while ((halfHeght / inSampleSize) > requireHight && (halfWidth / inSampleSize) > requireWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

}
