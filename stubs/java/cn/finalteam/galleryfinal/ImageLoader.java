/**
 * Stand-in for GalleryFinal's ImageLoader (how the picker screens load thumbnails), implemented
 * by the app's own loader. The stand-in picker has no screens, so it never calls it.
 */
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.widget.GFImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height);

    void clearMemoryCache();
}
