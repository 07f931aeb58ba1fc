/*
 * Serializable record of one photo with its id, path, date and two selection and loading flags.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class PhotoItem implements Serializable {

    private static final long serialVersionUID = 8682674788506891598L;

    public PhotoItem() {
    }

    /**
     * Sets only id, path and date; photoName stays null and isSelect and isLoad stay false.
     */
    public PhotoItem(int photoID, String photoPath, String dateTaken) {
        super();
        this.photoID = photoID;
        this.photoPath = photoPath;
        this.dateTaken = dateTaken;
    }

    public int photoID;
    public String photoName;
    public String dateTaken;
    public String photoPath;
    public boolean isSelect;
    public boolean isLoad;
}
