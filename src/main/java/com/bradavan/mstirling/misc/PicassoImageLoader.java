package com.bradavan.mstirling.misc;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.widget.GFImageView;

/**
 * The photo picker's image loader, drawing thumbnails and previews with Picasso. getUri turns an
 * avatar address into something Picasso and Glide load: web addresses as they are, anything else
 * as a file on the phone.
 */
public class PicassoImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height) {
        RequestCreator request = Picasso.with(activity).load(getUri(path));
        // Picasso refuses a null error image and a resize with no positive side.
        if (defaultDrawable != null) {
            request.placeholder(defaultDrawable).error(defaultDrawable);
        }
        if (width > 0 && height > 0) {
            request.resize(width, height).centerInside();
        }
        request.into(imageView);
    }

    /**
     * Picasso 2.5 has no call that empties its whole memory cache; its cache is a bounded LRU that
     * drops old bitmaps by itself, so there is nothing to do here.
     */
    @Override
    public void clearMemoryCache() {
    }

    /**
     * "http://host/a.jpg" and "https://..." are parsed as they are; "/sdcard/a.jpg" becomes
     * "file:///sdcard/a.jpg".
     */
    public static Uri getUri(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }
}
