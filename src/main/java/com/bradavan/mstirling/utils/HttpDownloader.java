/*
 * Fetches text or files over HTTP with HttpURLConnection. download returns a response body as one
 * string. downloadFile first asks FileUtil whether the image already exists and otherwise streams
 * the response into a file through FileUtil, using getInputStearmFormUrl to open the stream. Both
 * of those methods print errors instead of throwing.
 */
package com.bradavan.mstirling.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {

    private URL url = null;
    private final String TAG = "TAG";

    /**
     * 根据URL下载文字
     */
    public String download(String urlStr) {
        // Lines are appended without separators, so a body "a\nb" comes back as "ab"; on a failure
        // the text read so far, possibly empty, is returned.
        StringBuffer sb = new StringBuffer();
        String line = null;
        BufferedReader bufferedReader = null;

        try {
            url = new URL(urlStr);
            HttpURLConnection urlConn = (HttpURLConnection) url
                    .openConnection();

            bufferedReader = new BufferedReader(new InputStreamReader(
                    urlConn.getInputStream()));

            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bufferedReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();

    }

    public String downloadFile(String urlStr, String path, String fileName) {
        InputStream inputStream = null;
        String fileNamePath = null;
        try {
            // When the file already exists, no request is made and the name from
            // FileUtil.getImageFileName is returned.
            if (FileUtil.isImageExist(path + fileName)) {
                fileNamePath = FileUtil.getImageFileName(fileName);
                return fileNamePath;
            }

            inputStream = getInputStearmFormUrl(urlStr);
            File resultFile = FileUtil.write2SDFromInput(path, fileName, inputStream);
            // Returns null when FileUtil could not write the file, and also when an exception
            // occurs before fileNamePath is set.
            if (resultFile == null) {
                return fileNamePath;
            }
            fileNamePath = resultFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return fileNamePath;
    }

    /**
     * The caller owns the returned stream and must close it; the URL is also kept in the url
     * field.
     */
    public InputStream getInputStearmFormUrl(String urlStr) throws IOException {

        url = new URL(urlStr);
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        return urlConn.getInputStream();
    }
}
