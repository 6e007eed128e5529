package com.bradavan.mstirling.misc;

import android.net.Uri;

import java.io.File;

import cn.finalteam.galleryfinal.ImageLoader;

/**
 * The photo picker's image loader. getUri turns an avatar address into something Picasso and Glide
 * load: web addresses as they are, anything else as a file on the phone.
 */
public class PicassoImageLoader implements ImageLoader {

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
