package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import com.sydato.android.R;
import com.sydato.android.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a photo to shared storage, where the gallery apps find it.
 */
public class SavePhotoUtil {

    /**
     * A name ending in ".png" is written as PNG, any other as JPEG.
     */
    public static void saveToSdCard(Context context, Bitmap bitmap, String directory, String fileName) {
        // The directory is the parent of the file, and it is created when missing.
        File file = new File(directory, fileName);
        boolean saved = false;
        // A null bitmap, or a directory that can't be made, leaves saved false and shows the error
        // toast.
        if (bitmap != null && (file.getParentFile().isDirectory() || file.getParentFile().mkdirs())) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Case is ignored, so "a.PNG" is written as PNG and "a.jpg" or "a" as JPEG.
                // Quality 100 has no effect on PNG.
                saved = bitmap.compress(fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
                        : Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                saved = false;
            }
        }
        if (saved) {
            // Only a written file is scanned, so that galleries list it.
            MediaScannerConnection.scanFile(context, new String[] {file.getAbsolutePath()}, null, null);
        }
        // Exactly one toast appears, whether the save worked or not.
        ToastUtil.showToastBottom(context, saved ? R.string.PHOTO_SAVED : R.string.ERROR);
    }
}
