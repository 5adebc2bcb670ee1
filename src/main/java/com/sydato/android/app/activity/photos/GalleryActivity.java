/*
 * Pages through one album's photos of the current guide. start puts the photo and album ids in the
 * intent, and onCreate attaches the pager adapter over an empty list before requesting the album
 * asynchronously. On success the photos are cached, replace the list, and the pager jumps to the
 * requested photo. Failures go to RestClient's failure handler.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.cache.AlbumPhotoCache;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.PhotoApi;
import com.sydato.android.rest.model.AlbumPhoto;
import com.sydato.android.util.GlobalsUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * The photos of one album of the open guide, a page each, opened at the photo asked for. The
 * album is cached as it arrives, which gives each photo its album and liked state.
 */
public class GalleryActivity extends ObservableActivity {

    public static final String PHOTO_ID = "photoId";
    public static final String ALBUM_ID = "albumId";
    /**
     * Read for every page, default false; start never sets it.
     */
    public static final String IS_USER_IN_GALLERY = "isUserInGallery";

    /**
     * Empty until the album arrives, so the pager shows no pages before then.
     */
    private List<AlbumPhoto> mPhotos = new ArrayList<>();
    private ViewPager mPager;
    private RestClient mClient;
    private int mAlbumId;

    /**
     * The guide is the one open in GlobalsUtil; its id is taken for the callers' convenience.
     */
    public static void start(int photoId, int albumId, int guideId, Context context) {
        // Only the photo and album ids travel in the intent.
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra(PHOTO_ID, photoId);
        intent.putExtra(ALBUM_ID, albumId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // -1 when the extra is missing; the album request and each page use this id.
        mAlbumId = getIntent().getIntExtra(ALBUM_ID, -1);
        mPager = (ViewPager) findViewById(R.id.galleryPager);
        mPager.setAdapter(mAdapter);

        mClient = new RestClient(new RestClient.RestCallback() {
            @Override
            public void onSuccess(Response<Object> response) {
                // The body is cast unchecked to a list of photos; a null body leaves the pager as
                // it was.
                List<AlbumPhoto> photos = (List<AlbumPhoto>) response.body();
                if (photos != null) {
                    // The cache is updated before the photos are shown.
                    new AlbumPhotoCache(GalleryActivity.this, mAlbumId).updateCache(photos, true);
                    mPhotos = photos;
                    mAdapter.notifyDataSetChanged();
                    // The loop does not stop at a match, and a missing id leaves the pager on page
                    // 0; e.g. ids 5, 9, 12 with photo id 9 select page 1 without animation.
                    int photoId = getIntent().getIntExtra(PHOTO_ID, -1);
                    for (int i = 0; i < photos.size(); i++) {
                        if (photos.get(i).getId() == photoId) {
                            mPager.setCurrentItem(i, false);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Response<Object> response) {
                mClient.onApiCallFailure(GalleryActivity.this, response.message());
            }

            @Override
            public void onFailure(Throwable t) {
                mClient.onApiCallFailure(GalleryActivity.this, t.getLocalizedMessage());
            }
        });
        // The product identifier comes from the guide open in GlobalsUtil; the album id is widened
        // to long for the call.
        mClient.requestAsync(PhotoApi.class, "getAlbum", GlobalsUtil.GUIDE.getProductIdentifier(), (long) mAlbumId);
    }

    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(GalleryActivity.this).inflate(R.layout.view_gallery_photo, container, false);
            // Each page gets its own GalleryPhotoView tied to this album.
            new GalleryPhotoView(page, mAlbumId).showPhoto(mPhotos.get(position),
                    getIntent().getBooleanExtra(IS_USER_IN_GALLERY, false));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object page) {
            container.removeView((View) page);
        }

        @Override
        public boolean isViewFromObject(View view, Object page) {
            // The page view itself serves as the key returned by instantiateItem.
            return view == page;
        }
    };
}
