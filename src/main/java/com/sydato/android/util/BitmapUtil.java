package com.sydato.android.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * Scales the bitmap down to fit within maxWidth by maxHeight, keeping its aspect ratio; one
     * that already fits is copied, so the result is always a bitmap of its own.
     */
    public static Bitmap createAspectSafeScaledBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // The smaller ratio keeps both sides within bounds: 400x200 into 100x100 gives 0.25, so
        // 100x50.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // A bitmap that already fits is never scaled up.
        if (scale >= 1f) {
            return bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        // A side is never rounded down to zero, which createScaledBitmap would reject.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Writes the bitmap to the file as PNG and returns the file, or null if it could not be
     * written.
     */
    public static File saveBitmapToPngFile(Bitmap bitmap, File file) {
        // The stream is closed even when writing fails. Only an IOException yields null; the
        // result of compress is not looked at.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
