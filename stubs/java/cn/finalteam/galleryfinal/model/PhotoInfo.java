/**
 * Stand-in for GalleryFinal's PhotoInfo (one picked photo): the path of the cropped JPEG the
 * stand-in picker wrote.
 */
package cn.finalteam.galleryfinal.model;

public class PhotoInfo {
    private String photoPath;

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
