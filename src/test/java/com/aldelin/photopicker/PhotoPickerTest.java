package com.aldelin.photopicker;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.mobilelibrary.Await;
import com.aldelin.mobilelibrary.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.*;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The photo picker as the app starts it (PhotoPickActivity.pickPhoto), in the app, over a media store of two folders. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The media store's images as {bucket id, bucket name, path}; answers the album and the photo queries. */
    static final List<String[]> images = new ArrayList<String[]>();

    public static class MediaStoreProvider extends ContentProvider {
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            boolean albums = Arrays.asList(projection).contains("bucket_id");
            Set<String> buckets = new HashSet<String>();
            for (String[] image : images) {
                if (albums && buckets.add(image[0])) {
                    cursor.addRow(new Object[]{1, image[0], image[1], image[2]});
                } else if (!albums && (selection == null || selection.equals("bucket_id=" + image[0]))) {
                    cursor.addRow(new Object[]{image[2]});
                }
            }
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    public static class Host extends PhotoPickActivity {
        final Set<String> picked = new HashSet<String>();

        @Override
        protected void onPhotoPicked(List<Photo> photoList) {
            for (Photo photo : photoList) {
                picked.add(photo.imgPath);
            }
        }
    }

    private String image(String bucket, String dir, String name) throws IOException {
        File file = new File(folder.getRoot(), dir + "/" + name);
        file.getParentFile().mkdirs();
        if (!name.startsWith("deleted")) {
            file.createNewFile();
        }
        images.add(new String[]{bucket, dir, file.getAbsolutePath()});
        return file.getAbsolutePath();
    }

    private static void awaitCount(final AbsListView list, final int count) throws Exception {
        Await.until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    /** The photos in the grid, after the camera cell. */
    private static Set<String> shown(GridView grid) {
        Set<String> paths = new HashSet<String>();
        for (int i = 1; i < grid.getAdapter().getCount(); i++) {
            paths.add(((Photo) grid.getAdapter().getItem(i)).imgPath);
        }
        return paths;
    }

    /** Taps the check mark on the photo's cell. */
    private static void check(GridView grid, String path) {
        for (int i = 1; i < grid.getAdapter().getCount(); i++) {
            if (((Photo) grid.getAdapter().getItem(i)).imgPath.equals(path)) {
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.check).performClick();
            }
        }
    }

    @Test
    public void listsThePhotosOfAFolderAndReturnsTheCheckedOnes() throws Exception {
        images.clear();
        String a1 = image("11", "DCIM", "a1.jpg"), a2 = image("11", "DCIM", "a2.jpg");
        image("11", "DCIM", "deleted.jpg");
        String b1 = image("22", "Pictures", "b1.jpg");
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.pickPhoto(2);
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        PhotoGridActivity picker = Robolectric.buildActivity(PhotoGridActivity.class, request).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.photo_grid);
        awaitCount(grid, 4);
        assertEquals(new HashSet<String>(Arrays.asList(a1, a2, b1)), shown(grid));

        check(grid, b1);
        check(grid, a1);
        check(grid, a2);
        assertEquals("最多选择2张", ShadowToast.getTextOfLatestToast());

        // the album list: "all images", then each folder with the count of its files on disk
        picker.findViewById(R.id.photo_dir_button).performClick();
        ListView albums = (ListView) picker.findViewById(R.id.photo_dir_list);
        awaitCount(albums, 3);
        int dcim = "DCIM".equals(((PhotoDir) albums.getAdapter().getItem(1)).name) ? 1 : 2;
        assertEquals(2, ((PhotoDir) albums.getAdapter().getItem(dcim)).length);
        shadowOf(albums).performItemClick(dcim);
        awaitCount(grid, 3);
        assertEquals(new HashSet<String>(Arrays.asList(a1, a2)), shown(grid));

        picker.findViewById(R.id.finish_button).performClick();
        ShadowActivity result = shadowOf(picker);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        shadowOf(host).receiveResult(request, result.getResultCode(), result.getResultIntent());
        assertEquals(new HashSet<String>(Arrays.asList(b1, a1)), host.picked);

        // a turned picker lists its photos again
        ActivityController<PhotoGridActivity> turned = Robolectric.buildActivity(PhotoGridActivity.class, request).setup();
        awaitCount((GridView) turned.get().findViewById(R.id.photo_grid), 4);
        turned.recreate();
        grid = (GridView) turned.get().findViewById(R.id.photo_grid);
        awaitCount(grid, 4);
        assertEquals(new HashSet<String>(Arrays.asList(a1, a2, b1)), shown(grid));

        // on a device without photos the album list still offers "all images"
        images.clear();
        PhotoGridActivity empty = Robolectric.buildActivity(PhotoGridActivity.class, request).setup().get();
        empty.findViewById(R.id.photo_dir_button).performClick();
        albums = (ListView) empty.findViewById(R.id.photo_dir_list);
        awaitCount(albums, 1);
        View row = albums.getAdapter().getView(0, null, albums);
        assertEquals("所有图片", ((TextView) row.findViewById(R.id.dir_name)).getText().toString());
    }
}
