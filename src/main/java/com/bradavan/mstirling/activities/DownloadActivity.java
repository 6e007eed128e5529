package com.bradavan.mstirling.activities;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.io.File;

/**
 * Starts one download through the platform DownloadManager and polls its progress from a
 * background thread until it has succeeded, failed or is gone.
 */
public class DownloadActivity {
    private long downloadId;
    private DownloadManager downloadManager;
    private TextView mTvMsg;
    private String address;
    private String title;
    private String size;
    private String sizeTotal;
    private TextView start;
    private String downId;
    private String fileName;
    private int status;
    public DownloadActivity(DownloadManager downloadManager){
        this.downloadManager = downloadManager;
    }
    public void initData(String url){
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        fileName = getSDPath() +"/菠萝鱼文件";
        //设置存储的路径
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "菠萝鱼文件/菠萝鱼.apk");
        request.allowScanningByMediaScanner();
        request.setTitle("菠萝鱼");
        request.setDescription("菠萝鱼正在下载");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //设置下载文件的类型
        request.setMimeType("application/cn.trinea.download.file");
        //开启下载
        downloadId = downloadManager.enqueue(request);
        // Polling starts only after enqueue, so downloadId already holds the id that queryDownTask
        // filters on.
        new Thread(thread).start();
    }
    /**
     * Copies the downloaded and total byte counts and the status of the task with this id into
     * size, sizeTotal and status. If no row matches, size and sizeTotal keep their previous values
     * and status is STATUS_FAILED.
     */
    private void queryDownTask(DownloadManager downManager, long id) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = downManager.query(query);
        status = DownloadManager.STATUS_FAILED;
        while (cursor.moveToNext()) {
           size = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
           sizeTotal = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
           status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        }
        cursor.close();
    }
    /**
     * Queries first and sleeps after, so each message 0 to handler follows a fresh query by about
     * 100 ms. Ends once a query finds the task succeeded, failed or gone.
     */
    private Thread thread = new Thread(){
        @Override
        public void run() {
            while (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED) {
                queryDownTask(downloadManager, downloadId);
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            }
        }
    };
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
            }
        }
    };
    /**
     * Returns the external storage root only while its state is MEDIA_MOUNTED, otherwise null.
     */
    public String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();//获取跟目录
        }
        return sdDir == null ? null : sdDir.toString();
    }
}
