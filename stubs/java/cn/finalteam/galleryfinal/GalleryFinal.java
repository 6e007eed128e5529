/**
 * Stand-in for GalleryFinal's photo picker (its gallery and camera screens can't run here):
 * openGallerySingle and openCamera both take the newest image file in the phone's Pictures or DCIM
 * folder, crop its centre to the configured crop width and height (a square with setCropSquare),
 * write it as a JPEG into the app's cache folder and hand its path to onHanlderSuccess on the main
 * looper. With no image there, onHanlderFailure gets a message instead.
 */
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryFinal {
    private static CoreConfig coreConfig;

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        pick(requestCode, callback);
    }

    /** There is no camera here: the newest picture stands for the photo taken. */
    public static void openCamera(int requestCode, OnHanlderResultCallback callback) {
        pick(requestCode, callback);
    }

    private static void pick(final int requestCode, final OnHanlderResultCallback callback) {
        final CoreConfig config = coreConfig;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (config == null) {
                    callback.onHanlderFailure(requestCode, "相册未初始化");
                    return;
                }
                File source = newestImage();
                if (source == null) {
                    callback.onHanlderFailure(requestCode, "没有找到图片");
                    return;
                }
                String path = cropToCache(config, source);
                if (path == null) {
                    callback.onHanlderFailure(requestCode, "图片读取失败");
                    return;
                }
                PhotoInfo photo = new PhotoInfo();
                photo.setPhotoPath(path);
                List<PhotoInfo> result = new ArrayList<>();
                result.add(photo);
                callback.onHanlderSuccess(requestCode, result);
            }
        });
    }

    private static File newestImage() {
        File newest = null;
        File[] roots = {
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        };
        for (File root : roots) {
            newest = newestImage(root, newest);
        }
        return newest;
    }

    private static File newestImage(File dir, File newest) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return newest;
        }
        for (File f : files) {
            if (f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                newest = newestImage(f, newest);
            } else if (isImage(f.getName()) && (newest == null || f.lastModified() > newest.lastModified())) {
                newest = f;
            }
        }
        return newest;
    }

    private static boolean isImage(String name) {
        String n = name.toLowerCase(Locale.US);
        return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".webp")
                || n.endsWith(".bmp");
    }

    /** Crops the source's centre to the configured size; returns the written JPEG's path or null. */
    private static String cropToCache(CoreConfig config, File source) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        int srcW = bounds.outWidth;
        int srcH = bounds.outHeight;
        if (srcW <= 0 || srcH <= 0) {
            return null;
        }

        FunctionConfig function = config.functionConfig;
        int outW = function == null ? 0 : function.cropWidth;
        int outH = function == null ? 0 : function.cropHeight;
        boolean square = function == null || function.cropSquare;
        if (outW <= 0 && outH <= 0) {
            outW = Math.min(srcW, srcH);
            outH = outW;
        } else if (square || outW <= 0 || outH <= 0) {
            int side = outW <= 0 ? outH : (outH <= 0 ? outW : Math.min(outW, outH));
            outW = side;
            outH = side;
        }

        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (srcW / (decode.inSampleSize * 2) >= outW && srcH / (decode.inSampleSize * 2) >= outH) {
            decode.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), decode);
        if (bitmap == null) {
            return null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cropW = w;
        int cropH = h;
        if ((long) w * outH > (long) h * outW) {
            cropW = (int) ((long) h * outW / outH);
        } else {
            cropH = (int) ((long) w * outH / outW);
        }
        int left = (w - cropW) / 2;
        int top = (h - cropH) / 2;
        Bitmap cropped = Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap, left, top, cropW, cropH), outW, outH, true);
        bitmap.recycle();

        Context context = config.context;
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        File out = new File(dir, "galleryfinal_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        } finally {
            cropped.recycle();
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return out.getAbsolutePath();
    }

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
