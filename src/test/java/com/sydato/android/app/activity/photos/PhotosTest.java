/*
 * Robolectric tests for the photo album: taking a photo from the feed, uploading it, handing it on
 * as a file URI, and deleting it from the gallery, plus a check on the gallery's author row. Each
 * test signs in before it starts; album() reads the album straight from the server, so uploads and
 * deletes are checked against the server rather than the screen. The first test follows one path:
 * feed event, chooser, camera permission, activity result, upload, share URI, gallery, delete, and
 * the album screen opened after it.
 */
package com.sydato.android.app.activity.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydato.android.AppWorld;
import static com.sydato.android.AppWorld.findList;
import com.sydato.android.R;
import com.sydato.android.app.activity.ChooserActivity;
import com.sydato.android.app.activity.GuideModuleActivity;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.model.GuideParams;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.PhotoApi;
import com.sydato.android.rest.model.AlbumPhoto;
import com.sydato.android.util.ImageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    private AppWorld world;

    @Before
    public void setUp() throws Exception {
        world = new AppWorld();
        world.openGuide();
        world.signIn("ann@example.com");
    }

    @After
    public void tearDown() throws Exception {
        world.stop();
    }

    /**
     * Synchronous REST call for album "demo-conf" and id 1; the result is cast to a list of
     * AlbumPhoto without a check.
     */
    @SuppressWarnings("unchecked")
    private List<AlbumPhoto> album() {
        return (List<AlbumPhoto>) new RestClient().requestSync(PhotoApi.class, "getAlbum", "demo-conf", 1L);
    }

    @Test
    public void aTakenPhotoIsUploadedToTheAlbumAndItsAuthorDeletesItFromTheGallery() throws Exception {
        Intent feed = new Intent(world.context, GuideModuleActivity.class).putExtra("url", "gb://guide/1/feed");
        new GuideParams(1).setAsExtras(feed);
        GuideModuleActivity host = Robolectric.buildActivity(GuideModuleActivity.class, feed).setup().get();
        Fragment feedFragment = host.getSupportFragmentManager().findFragmentById(R.id.container);

        // The app's own chooser offers the camera, which asks for its permission before it opens.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Camera";
        camera.nonLocalizedLabel = "Camera";
        shadowOf(world.context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Posting JOIN_THE_FUN on the default EventBus makes the feed host start the app's own
        // ChooserActivity.
        de.greenrobot.event.EventBus.getDefault().post(new FeedEvent(FeedEvent.EventType.JOIN_THE_FUN));
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(ChooserActivity.class.getName(), chooser.getComponent().getClassName());
        ChooserActivity apps = Robolectric.buildActivity(ChooserActivity.class, chooser).setup().get();
        ListView appList = (ListView) apps.findViewById(R.id.chooserList);
        // The last row is picked, which the test expects to be the camera.
        appList.performItemClick(null, appList.getCount() - 1, 0);
        // The camera permission is requested with code 10, and the grant is then delivered with
        // the same code.
        assertEquals(10, shadowOf(apps).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        apps.onRequestPermissionsResult(10, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(apps).getNextStartedActivity().getAction());

        Bitmap taken = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The camera is not run: a 40 by 30 bitmap is handed to the feed fragment in the data
        // extra, under the uploader's request code.
        feedFragment.onActivityResult(PhotoUploader.REQUEST_CODE_PICK_PHOTO, Activity.RESULT_OK, new Intent().putExtra("data", taken));
        // The album grows from two photos to three, so the new photo is at index 2; its author
        // name is Ann.
        AppWorld.waitFor(() -> album().size() == 3);
        AlbumPhoto uploaded = album().get(2);
        assertEquals("Ann", uploaded.getUsername());

        // The image reaches a share sheet once, as a file of its own, though the server is slow
        // to send it and memory is collected meanwhile.
        final List<android.net.Uri> handedOn = new java.util.ArrayList<>();
        // While this thread holds the monitor of world.server.state, server code that synchronizes
        // on it must wait; the three gc calls and sleeps happen during that wait.
        synchronized (world.server.state) {
            ImageUtil.loadUriFromImageUrl(world.context, uploaded.getUrl(), handedOn::add);
            for (int i = 0; i < 3; i++) {
                System.gc();
                Thread.sleep(100);
            }
        }
        // An extra wait with an always-true condition comes before the count check, so the check
        // fails if the callback ran more than once.
        AppWorld.waitFor(() -> !handedOn.isEmpty());
        AppWorld.waitFor(() -> true);
        assertEquals(1, handedOn.size());
        assertTrue(handedOn.get(0) != null);

        // Opens the gallery on the uploaded photo; it must show three pages with page 2, the
        // upload, current.
        GalleryActivity.start(uploaded.getId(), 1, 1, world.context);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, opened).setup().get();
        final ViewPager pager = (ViewPager) gallery.findViewById(R.id.galleryPager);
        AppWorld.waitFor(() -> pager.getAdapter().getCount() == 3 && pager.getCurrentItem() == 2);

        View page = currentPage(pager);
        final View menu = page.findViewById(R.id.photoOverflowMenuIcon);
        // The overflow icon gets its listener later, so the click waits for it.
        AppWorld.waitFor(menu::hasOnClickListeners);
        menu.performClick();
        // The first popup item is picked and the dialog it opens is confirmed, which deletes the
        // photo.
        ListView items = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        items.performItemClick(null, 0, 0);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Opened from the feed, the gallery goes on to the album once the photo is gone.
        AppWorld.waitFor(() -> album().size() == 2);
        AppWorld.waitFor(() -> shadowOf(gallery).peekNextStartedActivity() != null);
        Intent albumScreen = shadowOf(gallery).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), albumScreen.getComponent().getClassName());
        assertTrue(albumScreen.getBooleanExtra(GalleryActivity.IS_USER_IN_GALLERY, false));
        // The gallery starts the user's album screen and does not finish itself.
        assertFalse(gallery.isFinishing());
    }

    @Test
    public void anAuthorRowHiddenForAPhotoWithoutAuthorShowsForTheNextOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View page = activity.getLayoutInflater().inflate(R.layout.view_gallery_photo, null);
        GalleryUserProfileView author = (GalleryUserProfileView) page.findViewById(R.id.userProfile);
        // A photo without a username hides the author row; binding the next photo to the same view
        // must show it again with that name.
        author.bind(new com.google.gson.Gson().fromJson("{\"id\": 1}", AlbumPhoto.class));
        assertEquals(View.GONE, author.getVisibility());
        author.bind(new com.google.gson.Gson().fromJson("{\"id\": 2, \"username\": \"Ben\"}", AlbumPhoto.class));
        assertEquals(View.VISIBLE, author.getVisibility());
        assertEquals("Ben", ((TextView) author.findViewById(R.id.username)).getText().toString());
    }


    /**
     * Returns the child that shows a username and whose left edge matches the pager's scroll
     * offset; if none matches, the last child. Every child must have an R.id.username TextView, or
     * the lookup throws.
     */
    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (((TextView) child.findViewById(R.id.username)).getText().length() > 0
                    && child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        return pager.getChildAt(pager.getChildCount() - 1);
    }
}
