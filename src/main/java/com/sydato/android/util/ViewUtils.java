package com.sydato.android.util;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;

/**
 * Fills a card's image and text views; an image view without an image is hidden.
 */
public class ViewUtils {

    /**
     * Shows the image at the url in the parent's view of that id, fitted to the view when fit is
     * set; the content is the card that the image belongs to.
     */
    public static void setImage(Object content, View parent, String url, int viewId, boolean fit, Transformation transformation) {
        // The id must name an ImageView, or the cast throws.
        ImageView view = (ImageView) parent.findViewById(viewId);
        // A null or empty url hides the view.
        if (TextUtils.isEmpty(url)) {
            view.setVisibility(View.GONE);
            return;
        }
        // Views are reused in lists, so one hidden for an earlier card must be shown again.
        view.setVisibility(View.VISIBLE);
        // Picasso loads in the background and replaces any earlier request for the same view.
        load(Picasso.with(parent.getContext()).load(url), fit, transformation).into(view);
    }

    public static void setImage(RecyclerView.ViewHolder holder, String url, int viewId, boolean fit, Transformation transformation) {
        setImage(null, holder.itemView, url, viewId, fit, transformation);
    }

    /**
     * Shows the image file; a missing file hides the view when hideIfMissing is set.
     */
    public static void setImage(ImageView view, File file, boolean fit, boolean hideIfMissing, Transformation transformation) {
        // Without hideIfMissing, a missing file leaves the view's image and visibility as they
        // were.
        if (file == null || !file.exists()) {
            if (hideIfMissing) {
                view.setVisibility(View.GONE);
            }
            return;
        }
        view.setVisibility(View.VISIBLE);
        load(Picasso.with(view.getContext()).load(file), fit, transformation).into(view);
    }

    private static RequestCreator load(RequestCreator request, boolean fit, Transformation transformation) {
        if (fit) {
            // centerCrop needs a target size. fit gives it the view's measured size, and the
            // overflow is cropped.
            request.fit().centerCrop();
        }
        if (transformation != null) {
            request.transform(transformation);
        }
        return request;
    }

    /**
     * Sets the text of the parent's view of that id; an empty text hides the view when
     * hideIfEmpty is set.
     */
    public static void setText(View parent, String text, int viewId, boolean hideIfEmpty) {
        TextView view = (TextView) parent.findViewById(viewId);
        // The text is set even when the view ends up hidden. Without hideIfEmpty, visibility is
        // untouched.
        view.setText(text);
        if (hideIfEmpty) {
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    public static void setText(RecyclerView.ViewHolder holder, String text, int viewId) {
        setText(holder.itemView, text, viewId, false);
    }
}
