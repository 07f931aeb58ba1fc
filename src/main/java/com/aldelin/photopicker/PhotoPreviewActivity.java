/*
 * Shows a swipeable full-screen preview of local image paths or http URLs with a "current/total"
 * counter, and closes on a single tap. The static launch methods pack the list and start index
 * into the intent that onCreate reads back, and onPageSelected keeps current and the counter in
 * step. Long-pressing a remotely loaded image records that view in mLongClickView and shows a save
 * sheet whose buttons reach onClick, which saves the view's bitmap and reports the result. The
 * pager's locked flag is written in onSaveInstanceState and restored in onCreate.
 */
package com.aldelin.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.rey.material.widget.ProgressView;
import com.aldelin.mobilelibrary.R;
import com.aldelin.mobilelibrary.util.StorageUtils;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.aldelin.mobilelibrary.widget.ActionSheetDialog;
import com.aldelin.mobilelibrary.widget.ActionSheetHelper;
import com.aldelin.mobilelibrary.widget.HackyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPreviewActivity extends Activity implements View.OnClickListener {

    private final static String IS_LOCKED_ARG = "isLocked";
    /**
     * Read from the "pic_list" extra and may be null if it is missing; the adapter count and the
     * counter both treat null as zero items.
     */
    private List<String> picList;
    private int current;// 当前页
    private ViewPager mViewPager;
    private TextView mPercent;
    private ActionSheetDialog mDialog;
    /**
     * PhotoView last long-pressed; set by the long-click listener, read by savePhotoToDisk and
     * cleared whenever the pager destroys any page.
     */
    private View mLongClickView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        picList = getIntent().getStringArrayListExtra("pic_list");
        current = getIntent().getIntExtra("pic_index", 0);

        setContentView(R.layout.activity_photo_preview);
        mPercent = (TextView) findViewById(R.id.tv_desc);
        // The layout's pager is a HackyViewPager, which is why the locked flag can be read and
        // restored through casts.
        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new SamplePagerAdapter(picList));
        mViewPager.setCurrentItem(current);
        mViewPager.addOnPageChangeListener(onPager);
        // Only a recreated activity has a saved locked flag; a fresh start keeps the pager's
        // default.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean(IS_LOCKED_ARG, false);
            ((HackyViewPager) mViewPager).setLocked(isLocked);
        }
        updatePercent();
    }

    protected void updatePercent() {
        // Shows a one-based page number; for example, current 2 with 5 pictures gives "3/5".
        mPercent.setText(String.format("%1$d/%2$d", current + 1, picList != null ? picList.size() : 0));
    }

    private boolean isViewPagerActive() {
        // True once onCreate has set the pager, whose type is HackyViewPager.
        return (mViewPager != null && mViewPager instanceof HackyViewPager);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (isViewPagerActive()) {
            outState.putBoolean(IS_LOCKED_ARG, ((HackyViewPager) mViewPager).isLocked());
        }
        super.onSaveInstanceState(outState);
    }

    public static void launch(Context mContext, ArrayList<String> list, int defaultSelect) {
        // Nothing is started for a null or empty list, so these methods never open the preview
        // with zero pages.
        if (list == null || list.size() == 0) {
            return;
        }
        Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
        intent.putExtra("pic_index", defaultSelect);
        intent.putStringArrayListExtra("pic_list", list);
        mContext.startActivity(intent);
    }

    public static void launch(Context mContext, String[] arr, int defaultSelect) {
        if (arr == null || arr.length == 0) {
            return;
        }
        // Copies the array into a list and reuses the list overload, which holds the empty check
        // and the intent setup.
        ArrayList<String> list = new ArrayList<>(arr.length);
        for (int i = 0; (arr != null) && (i < arr.length); i++) {
            list.add(arr[i]);
        }
        launch(mContext, list, defaultSelect);
    }

    public static void launch(Context mContext, String img) {
        // Wraps a single image as a one-item list shown from index 0.
        ArrayList<String> list = new ArrayList<>();
        list.add(img);
        launch(mContext, list, 0);
    }

    public class SamplePagerAdapter extends PagerAdapter {

        private List<String> photoList;

        public SamplePagerAdapter(List<String> list) {
            this.photoList = list;
        }

        @Override
        public int getCount() {
            return (photoList == null ? 0 : photoList.size());
        }


        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View v = LayoutInflater.from(PhotoPreviewActivity.this)
                    .inflate(R.layout.item_preview_photo, container, false);
            final PhotoView photoView = (PhotoView) v.findViewById(R.id.photo_view);
            photoView.enable();
            final TextView emptyImage = (TextView) v.findViewById(R.id.empty_image);
            container.addView(v);

            final String imageUrl = photoList.get(position);
            // A path starting with "http" (https too) is fetched as a bitmap into a custom target
            // that switches between the progress, empty-text and photo views; anything else is
            // read as a local file.
            if (imageUrl.startsWith("http")) {
                final ProgressView loadingProgress = (ProgressView) v.findViewById(R.id.loading_progressbar);
                Glide.with(PhotoPreviewActivity.this).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        loadingProgress.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.INVISIBLE);
                        photoView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        photoView.setVisibility(View.INVISIBLE);
                        loadingProgress.setVisibility(View.INVISIBLE);
                        emptyImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        emptyImage.setVisibility(View.INVISIBLE);
                        loadingProgress.setVisibility(View.INVISIBLE);
                        photoView.setVisibility(View.VISIBLE);
                        photoView.setImageBitmap(resource);
                    }
                });
                // The URL kept in the tag later names the saved file; only remote images get the
                // save-on-long-press option.
                photoView.setTag(imageUrl);
                photoView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mLongClickView = v;
                        showSaveDialog();
                        // Returning true consumes the long press.
                        return true;
                    }
                });
            } else {
                // Local files load straight into the PhotoView, with a placeholder while decoding
                // and a failure image on error.
                Glide.with(PhotoPreviewActivity.this)
                        .load(new File(imageUrl))
                        .placeholder(R.drawable.ic_default)
                        .error(R.drawable.ic_picture_load_failed)
                        .into(photoView);
            }

            // A single tap on any page closes the preview.
            photoView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            // The page view itself is the key object, which isViewFromObject compares against.
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Because this is cleared here, a save requested after any page has been removed does
            // nothing.
            mLongClickView = null;
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    private ViewPager.OnPageChangeListener onPager = new ViewPager.OnPageChangeListener() {
        public void onPageScrollStateChanged(int state) {

        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Keeps current in sync so the counter reflects the visible page.
        public void onPageSelected(int index) {
            current = index;
            updatePercent();
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both dialog buttons dismiss the sheet; save writes the image first.
        if (id == R.id.save) {
            savePhotoToDisk();
            mDialog.dismiss();
        } else if (id == R.id.cancel) {
            // Cancel
            mDialog.dismiss();
        }
    }

    private void showSaveDialog() {
        // The sheet is inflated once and reused for later long presses.
        if (mDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_save_image, null);
            view.findViewById(R.id.save).setOnClickListener(this);
            view.findViewById(R.id.cancel).setOnClickListener(this);
            mDialog = ActionSheetHelper.createActionDialog(this, view);
        }
        mDialog.show();
    }

    private void savePhotoToDisk() {
        if (mLongClickView != null) {
            ImageView imageView = (ImageView) mLongClickView;
            Drawable drawable = imageView.getDrawable();
            // When the remote load has finished, the drawable was set through setImageBitmap in
            // onResourceReady, which wraps the bitmap in a BitmapDrawable.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            // The file name is derived from the image URL held in the tag rather than from the
            // bitmap's contents.
            String fileName = StringUtils.md5((String) imageView.getTag());
            int code = StorageUtils.saveImage(getContentResolver(), null, fileName, bitmapDrawable.getBitmap());
            // Each storage result code maps to its own toast; any other code is reported as a
            // failure.
            if (code == StorageUtils.RETURN_OK) {
                Toast.makeText(this, R.string.photo_save_success, Toast.LENGTH_SHORT).show();
            } else if (code == StorageUtils.RETURN_FILE_EXISTS) {
                Toast.makeText(this, R.string.photo_save_file_exists, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.photo_save_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
