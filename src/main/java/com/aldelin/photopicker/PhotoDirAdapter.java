/*
 * Feeds the album picker list. setList always puts a made-up "all images" entry at position 0,
 * with no id set and the given default path as its cover, ahead of the real albums. Rows are
 * reused through a Holder kept in each view's tag. Each row shows the album name and, except for
 * position 0, the image count. The cover is loaded with Glide.
 */
package com.aldelin.photopicker;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.aldelin.mobilelibrary.R;

import java.io.File;
import java.util.List;

public class PhotoDirAdapter extends ListAdapter<PhotoDir> {
    /**
     * Child views of one row, cached in the row's tag so findViewById runs once per inflated view.
     */
    private class Holder{
        public TextView dirName;
        public TextView photoCount;
        public ImageView dirImage;
    }

    private String defaultPhotoPath;

    public PhotoDirAdapter(Context context, List<PhotoDir> list,String allPhotoDirPath) {
        super(context);
        // Must be assigned before setList, since setList reads it for the cover of the first
        // entry.
        this.defaultPhotoPath=allPhotoDirPath;
        setList(list);
    }

    @Override
    public void setList(List<PhotoDir> list) {
        mList.clear();
        // Every call rebuilds the entry, so position 0 is always "all images" and the real albums
        // start at position 1. A null list leaves only that entry.
        PhotoDir pDir = new PhotoDir();
        pDir.imgPath = defaultPhotoPath;
        pDir.name = "所有图片";
        mList.add(pDir);
        if(list!=null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(convertView==null){
            convertView = inflatView(R.layout.item_photo_dir);
            holder = new Holder();
            holder.dirImage = (ImageView) convertView.findViewById(R.id.dir_image);
            holder.dirName = (TextView) convertView.findViewById(R.id.dir_name);
            holder.photoCount = (TextView) convertView.findViewById(R.id.photo_count);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }
        PhotoDir dir = mList.get(position);

        // The first entry never gets a length, so its count is hidden.
        if (position==0){
            holder.dirName.setText(dir.name);
            holder.photoCount.setVisibility(View.GONE);
        }else{
            holder.dirName.setText(dir.name);
            holder.photoCount.setVisibility(View.VISIBLE);
            // Example: length 12 shows "12" followed by a grey "张".
            holder.photoCount.setText(Html.fromHtml(dir.length+"<font color=\"#999999\">张</font>"));
        }
        // A null path passes null to Glide instead of a File.
        Glide.with(mContext)
                .load(dir.imgPath == null ? null : new File(dir.imgPath))
                .placeholder(R.drawable.bg_loading)
                .error(R.drawable.ic_default)
                .into(holder.dirImage);
        return convertView;
    }
}
