/*
 * Uploads two files at once, each on its own thread, as multipart posts to the upload-video url
 * with the stored auth token. Both threads report into one synchronized method that keeps each
 * file's latest progress, passes their average to the listener and, once both reach 100, reports
 * the two returned urls. If either url is still missing at that point, both are replaced by
 * "ERROR".
 */
package com.evrerio.wishbone.networkhandlers;

import android.util.Log;

import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.WishboneConstants;

import java.io.File;
import java.io.IOException;

public class FileUploadManager {
    private File file1;
    private File file2;
    /**
     * Latest report per file; 100 counts as finished, since completion needs a sum of 200.
     */
    private int upload1Progress = 0;
    private int upload2Progress = 0;

    /**
     * Written by each upload thread when its server reply gives a url.
     */
    private String url1;
    private String url2;
    private boolean cancel = false;
    /**
     * Read and set under the updateProgress lock and never reset, so one manager reports
     * completion at most once.
     */
    private boolean completed;
    private OnFileUploadListener onFileUploadListener;

    public FileUploadManager(File file1, File file2) {
        this.file1 = file1;
        this.file2 = file2;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public void setOnFileUploadListener(OnFileUploadListener onFileUploadListener) {
        this.onFileUploadListener = onFileUploadListener;

    }

    /**
     * Both threads start without waiting; results arrive only through the listener, called on the
     * upload threads.
     */
    public void uploadFile() {
        FileUploadThread thread1 = new FileUploadThread(file1);
        thread1.setFile1(true);
        FileUploadThread thread2 = new FileUploadThread(file2);
        thread2.setFile1(false);
        thread1.start();
        thread2.start();

    }

    /**
     * NOT CALLED ON UI THREAD.
     *
     * @param byteWritted
     * @param isFile1
     */
    private synchronized void updateProgress(int byteWritted, boolean isFile1) {
        if (isFile1)
            upload1Progress=byteWritted;
        else
            upload2Progress=byteWritted;
        Log.d("PROGRESSBYTE", "PROGRES" + upload1Progress);
        Log.d("PROGRESSBYTE", "PROGRES" + upload2Progress);
        if (onFileUploadListener != null)
            onFileUploadListener.OnFileProgress((upload1Progress + upload2Progress) / 2);

        // Fires once, however the two threads' last reports interleave.
        if (!completed && upload1Progress  + upload2Progress >= 200) {
            completed = true;
            // Both become "ERROR" even when only one url is missing.
            if (url1 == null || url2 == null) {
                url1 = url2 = "ERROR";
            }
            if (onFileUploadListener != null)
                onFileUploadListener.OnFileUploadComplete(new String[]{url1, url2});
        }
    }

    public interface OnFileUploadListener {
        void OnFileProgress(int progress);

        void OnFileUploadComplete(String[] urls);
    }

    class FileUploadThread extends Thread {
        private File file;

        public boolean isFile1() {
            return isFile1;
        }

        public void setFile1(boolean file1) {
            isFile1 = file1;
        }

        private boolean isFile1;
        public FileUploadThread(File file) {
            this.file = file;
        }

        @Override
        public void run() {
            super.run();
            try {
                // Each thread builds its own MultipartUtility; the auth token is read from
                // PreferencesManager at upload time.
                MultipartUtility multipart = new MultipartUtility(WishboneConstants.NetworkURLs.BASE_URLS + "/posts/uploadvideo", "UTF-8", file);

                multipart.addFormField("auth_token", PreferencesManager.getValueForKey("token_verifier"));
                multipart.setOnProgressListener(FileUploadManager.this, new MultipartUtility.OnProgressListener() {
                    @Override
                    public void onProgress(int byteProgess) {
                        Log.d("BYTE", "onProgress byte " + byteProgess);
                        updateProgress(byteProgess, isFile1());

                    }

                    @Override
                    public void onFileUploadComplete(String videoURL) {
                        // The thread's flag picks which url slot this reply fills.
                        if (isFile1()) {
                            url1 = videoURL;
                        } else
                            url2 = videoURL;
                    }
                });
                multipart.uploadFile("media", file);


            } catch (IOException e) {

                // A failed file counts as done without a url, so completion reports "ERROR".
                e.printStackTrace();
                updateProgress(100, isFile1());
            }

        }
    }
}
