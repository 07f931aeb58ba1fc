/*
 * Picked image identified only by its imgPath. Two Photo objects with the same path are equal and
 * hash alike, so list lookups such as contains or remove match on the path. The Parcelable creator
 * rebuilds an instance through readFromParcel, and getName returns the part of the path from its
 * last slash on.
 */
package com.aldelin.photopicker;

import android.os.Parcel;
import android.os.Parcelable;

public class Photo extends PhotoBase {

    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            // An empty Photo is created and then filled by readFromParcel, which returns it.
            Photo photo = new Photo();
            return readFromParcel(in, photo);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };


    @SuppressWarnings("all")
    @Override
    public boolean equals(Object obj) {
        if(this==obj){
            return true;
        }
        if(obj==null||getClass()!=obj.getClass()){
            return false;
        }
        Photo photo = (Photo) obj;
        return imgPath.equals(photo.imgPath);
    }

    @Override
    public int hashCode() {
        return imgPath.hashCode();
    }

    public String getName(){
        // Stays null when imgPath is null or contains no slash.
        String name=null;
        if(imgPath!=null){
            int index = imgPath.lastIndexOf("/");
            if(index>=0){
                name= imgPath.substring(index);
            }
        }
        return name;
    }
}
