/*
 * Backs a photo-picking grid whose cell 0 is a camera icon and whose later cells each show one
 * photo with an optional check mark. setList puts an empty Photo in front of the given photos, so
 * photo positions are shifted by one. Tapping a check mark adds or removes that photo in the
 * checked list handed to the constructor, which the adapter edits in place. It then asks the
 * owning activity to refresh its picked-photo info, or to report that the limit is reached.
 */
package com.aldelin.photopicker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.aldelin.mobilelibrary.R;

import java.io.File;
import java.util.List;

public class PhotoGridAdapter extends ListAdapter<Photo> {

    PhotoGridActivity activity;

    /**
     * Same list object the caller passed in; check taps change it directly, so the caller sees the
     * current selection without a copy.
     */
    private List<Photo> mCheckList;

    /**
     * Upper limit on checked photos; once the checked list reaches this size, taps on unchecked
     * photos are refused.
     */
    private int maxCount;

    public PhotoGridAdapter(PhotoGridActivity context, List<Photo> list,
                            List<Photo> checkedList, int maxCount) {
        super(context);
        activity = context;
        this.maxCount = maxCount;
        setList(list);
        mCheckList = checkedList;

        if (mCheckList == null) {
            throw new IllegalArgumentException(
                    "Checked photo list can not be null");
        }
    }

    @Override
    public void setList(List<Photo> list) {
        // Index 0 always holds an empty Photo that stands for the camera cell, even when list is
        // null or empty, so the grid has at least one cell.
        mList.clear();
        mList.add(0, new Photo());
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflatView(R.layout.item_grid_photo);

            holder = new Holder();
            holder.mImageView = (ImageView) convertView.findViewById(R.id.iv);
            holder.checkTag = (ImageView) convertView.findViewById(R.id.check);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        Photo photo = getItem(position);

        if (position == 0) {
            // Loading the icon through Glide replaces any photo load still pending on a recycled cell.
            Glide.with(mContext)
                    .load(R.drawable.camera)
                    .into(holder.mImageView);
            holder.checkTag.setVisibility(View.INVISIBLE);
        } else {

            // Pick type 1 is pick-and-cut, which has no multi-select check
            if (activity.getPickType() == 1) {
                holder.checkTag.setVisibility(View.INVISIBLE);
            } else {
                holder.checkTag.setVisibility(View.VISIBLE);

                if (mCheckList != null && mCheckList.contains(photo)) {
                    holder.checkTag.setImageResource(R.drawable.photo_checked);
                } else {
                    holder.checkTag
                            .setImageResource(R.drawable.photo_unchecked);
                }
            }


            // The click listener reads the photo back from this tag, so it has to be set on every
            // bind, including recycled views.
            holder.checkTag.setTag(photo);
            holder.checkTag.setOnClickListener(checkListener);

            Glide.with(mContext)
                    .load(new File(photo.imgPath))
                    .placeholder(R.drawable.bg_loading)
                    .error(R.drawable.ic_default)
                    .into(holder.mImageView);
        }
        return convertView;
    }

    private View.OnClickListener checkListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Photo photo = (Photo) v.getTag();


            // Membership goes by Photo.equals. Example with maxCount 9 and nine photos checked:
            // tapping a checked photo unchecks it, while tapping any other photo only shows the
            // full-pick toast.
            if (mCheckList != null && mCheckList.contains(photo)) {
                mCheckList.remove(photo);
                ((ImageView) v).setImageResource(R.drawable.photo_unchecked);
                activity.updatePickedPhotoInfo();
            } else if (maxCount == mCheckList.size()) {
                activity.toastPickFull();
            } else {
                mCheckList.add(photo);
                ((ImageView) v).setImageResource(R.drawable.photo_checked);
                activity.updatePickedPhotoInfo();
            }
        }
    };

    private class Holder {
        public ImageView mImageView;

        public ImageView checkTag;
    }
}
