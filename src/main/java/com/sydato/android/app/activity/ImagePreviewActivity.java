/*
 * Shows one image, passed as an ImageUri extra, in a zoomable view under a toolbar with a back
 * button. Picasso decodes the image scaled to fit a square tied to the screen's smaller side and
 * hands the bitmap to the Target field, which places it in the view. A missing URI or a load
 * failure shows a dialog whose OK button closes the activity.
 */
package com.sydato.android.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.util.ActionBarUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class ImagePreviewActivity extends ObservableActivity{
    private ImageViewTouch mImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_image_preview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.imagePreviewToolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            ActionBarUtil.setBackButtonIcon(toolbar, getResources().getDrawable(R.drawable.ic_actionbar_back_light));
        }

        mImage = (ImageViewTouch) findViewById(R.id.image);

        // Get Uri parcelable passed in to the activity
        Uri imageUri = getIntent().getParcelableExtra("ImageUri");

        // Limit the decoded image size relative to the smaller screen dimension
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        float minDim = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
        // Dividing by .55 makes the box about 1.8 times the smaller side. For example, on a
        // 1080×1920 screen minDim is 1080 and constraintSize is (int)(1080 / .55) = 1963.
        int constraintSize = (int) ((minDim / .55));


        if (imageUri != null) {
            // resize with centerInside scales the image to fit within constraintSize on both sides
            // while keeping its aspect ratio. The transparent placeholder leaves the view blank
            // while loading.
            Picasso.with(getApplication())
                    .load(imageUri)
                    .resize(constraintSize, constraintSize)
                    .centerInside()
                    .placeholder(R.drawable.trans)
                    .into(target);
        } else {
            showErrorAndFinish();
        }
    }

    /**
     * Kept in a field because Picasso holds its Target only weakly, so a local Target could be
     * garbage-collected before the image arrives.
     */
    private Target target = new Target() {

        /* Respond when image finishes loading. Set the bitmap to mImage. */
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            // FIT_IF_BIGGER shrinks an image larger than the view to fit and shows a smaller one
            // at its own size.
            mImage.setImageBitmap(bitmap, null, -1, -1);
            mImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
        }

        /* Respond to an image loading failure. */
        @Override
        public void onBitmapFailed(Drawable drawable) {
            showErrorAndFinish();
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {}
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home button simply closes the preview.
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Show a message when there is an error loading the image and finish the activity
     private void showErrorAndFinish() {
         new AlertDialog.Builder(this)
                 .setMessage(getResources().getString(R.string.IMAGE_PREVIEW_LOAD_FAILURE))
                 .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         ImagePreviewActivity.this.finish();
                     }
                 })
                 .show();
     }
}
