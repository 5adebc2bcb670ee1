package com.sydato.android.app.activity.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.sydato.android.R;
import com.sydato.android.app.activity.ChooserActivity;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.PhotoAlbumUtil;
import com.sydato.android.util.ToastUtil;

import java.io.IOException;

/**
 * Lets the user pick a photo, or take one, and uploads it to an album of the open guide: the given
 * album, or the guide's first album when the given id is not positive.
 */
public class PhotoUploader {

    /**
     * Request code that handleActivityResult answers to; results with any other code are left
     * alone.
     */
    public static final int REQUEST_CODE_PICK_PHOTO = 12;

    /**
     * Zero or below means the guide's first album is used.
     */
    private final long mAlbumId;

    public PhotoUploader(long albumId) {
        mAlbumId = albumId;
    }

    public void uploadPhoto(Fragment fragment) {
        fragment.startActivityForResult(getChooser(fragment.getContext()), REQUEST_CODE_PICK_PHOTO);
    }

    /**
     * The app's chooser to pick a photo or take one.
     */
    public static Intent getChooser(Context context) {
        // Any image type can be picked, such as png or jpeg.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        Intent chooser = ChooserActivity.createChooser(context, pick, context.getString(R.string.SELECT_IMAGE));
        // Adds taking a new photo with the camera as a further choice next to the picking apps.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        return chooser;
    }

    /**
     * The photo of the chooser's result: a picked photo comes as a content uri, a photo taken with
     * the camera as a bitmap in the "data" extra; null when there is none.
     */
    public static Bitmap getPhoto(Context context, Intent data) {
        try {
            // A result with a uri wins over the "data" extra.
            if (data.getData() != null) {
                return MediaStore.Images.Media.getBitmap(context.getContentResolver(), data.getData());
            }
            // A camera result without a uri carries only the small bitmap in "data". With no
            // extras there is no photo.
            return data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
        } catch (IOException e) {
            // A photo that can't be read counts as none, so the caller shows the upload error.
            return null;
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data, Fragment fragment) {
        // A cancelled pick or an empty result ends quietly, without an error toast.
        if (requestCode != REQUEST_CODE_PICK_PHOTO || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = getPhoto(fragment.getContext(), data);
        if (bitmap == null) {
            ToastUtil.showToastBottom(fragment.getContext(), R.string.UPLOAD_PHOTO_ERROR);
            return;
        }
        // Without a positive album id, the first id of the guide's albums is used.
        long albumId = mAlbumId > 0 ? mAlbumId : PhotoAlbumUtil.getGuideAlbumIds(fragment.getContext()).iterator().next();
        // Takes the application context, since the task can outlive the fragment that started it.
        new PhotoCompressionTask(fragment.getContext().getApplicationContext(), GlobalsUtil.GUIDE.getProductIdentifier(),
                String.valueOf(albumId), "", bitmap).execute();
    }
}
