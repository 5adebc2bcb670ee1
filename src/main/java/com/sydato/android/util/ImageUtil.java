/*
 * Turns a remote image URL into a local file URI by loading it with Picasso and saving the bitmap
 * as a PNG, and builds solid-color placeholder drawables. Loading is asynchronous; the listener
 * gets the file URI, or null when loading fails, when there is no context or URL, or when saving
 * fails.
 */
package com.sydato.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class ImageUtil {

    /**
     * Picasso holds a target only weakly, so each target is held here until its load ends.
     */
    private static final Set<Target> LOADING_TARGETS = new HashSet<>();

    /**
     * imageUri is null whenever no file was written.
     */
    public interface ImageUriListener {
        void onFinished(Uri imageUri);
    }

    /**
     * A null listener means nothing is loaded at all.
     */
    public static void loadUriFromImageUrl(final Context context, String imageUrl, final ImageUriListener imageUriListener) {
        if (imageUriListener != null) {
            if (context != null && !TextUtils.isEmpty(imageUrl)) {
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Each callback drops its target from the set before notifying, so the set
                        // holds only loads still running.
                        LOADING_TARGETS.remove(this);
                        imageUriListener.onFinished(getLocalBitmapUri(context, bitmap));
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        LOADING_TARGETS.remove(this);
                        imageUriListener.onFinished(null);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        // The load has only started; the listener hears of its outcome.
                    }
                };
                LOADING_TARGETS.add(target);
                Picasso.with(context).load(imageUrl).into(target);
            } else {
                imageUriListener.onFinished(null);
            }
        }
    }

    public static Uri getLocalBitmapUri(Context context, Bitmap bmp) {
        Uri bmpUri = null;
        try {
            // The file goes in the app's external pictures directory with a millisecond timestamp
            // in its name, so each call writes a new file.
            File file =  new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    public static ColorDrawable getPlaceholderDrawable(Context context, int bgColor) {
        // A null context gives -1, which as an ARGB color is opaque white.
        return getPlaceholderDrawable(context != null ? context.getResources().getColor(bgColor) : -1);
    }

    public static ColorDrawable getPlaceholderDrawable(Context context, int bgColor, int factor) {
        int darkenBgColor = -1;
        if (context != null) {
            TypedValue outValue = new TypedValue();
            // factor is a resource id whose value is read as a float and passed to
            // ColorUtil.darken with the resolved background color.
            context.getResources().getValue(factor, outValue, true);
            float darkFactor = outValue.getFloat();
            darkenBgColor = ColorUtil.darken(context.getResources().getColor(bgColor), darkFactor);
        }
        return getPlaceholderDrawable(darkenBgColor);
    }

    public static ColorDrawable getPlaceholderDrawable(int bgColor) {
        return new ColorDrawable(bgColor);
    }
}
