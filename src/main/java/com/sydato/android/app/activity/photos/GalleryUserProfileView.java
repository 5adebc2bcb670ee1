/*
 * Shows the photo author's avatar and name in the gallery overlay. The child views are looked up
 * once inflation finishes, so bind works only after onFinishInflate has run.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.rest.model.AlbumPhoto;
import com.sydato.android.util.AccountUtil;

public class GalleryUserProfileView extends LinearLayout {

    private ImageView profileImage;
    private TextView username;

    public GalleryUserProfileView(Context context) {
        super(context);
    }

    public GalleryUserProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        profileImage = (ImageView) findViewById(R.id.profileImage);
        username = (TextView) findViewById(R.id.username);
    }

    public void bind(AlbumPhoto photo) {
        // With no username the whole row is hidden, and shown again for a photo that has one.
        if (TextUtils.isEmpty(photo.getUsername())) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            username.setText(photo.getUsername());
            // The author's first name is preferred as the name for the avatar. When the photo
            // carries no author object, the username is used instead.
            AccountUtil.setAvatarThumbnail(getContext(), profileImage,
                    photo.getUserAvatar(),
                    photo.getAuthor() != null ? photo.getAuthor().getFirstName() : photo.getUsername(),
                    false);
        }
    }
}
