/*
 * Builds a multipart/form-data POST in a single pass over one HttpURLConnection. The constructor
 * opens the connection and the body stream, and addFormField calls come next. uploadFile must be
 * the last call, because it writes the closing boundary, closes the stream and reads the reply.
 * setOnProgressListener is optional, but it has to be called before uploadFile to get progress or
 * allow cancelling, and one instance serves a single request.
 */
package com.evrerio.wishbone.networkhandlers;

import android.util.Log;

import com.evrerio.wishbone.utils.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Streams a multipart/form-data POST: form fields are written as they are added, then one file
 * with progress reports, then the reply is read. Blocks, so it must run off the main thread.
 */
public class MultipartUtility {

    private static final String TAG = MultipartUtility.class.getSimpleName();
    /**
     * Multipart framing requires CRLF line endings, not a bare newline.
     */
    private static final String LINE_FEED = "\r\n";

    /**
     * Marks where each part starts, so it must not appear inside any field value or file content;
     * its text is built from the current time.
     */
    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;
    /**
     * Both stay null until setOnProgressListener is called; while they are null, no progress is
     * reported and cancelling is not checked.
     */
    private FileUploadManager uploadManager;
    private OnProgressListener onProgressListener;

    /**
     * Progress is a percentage of the file written. It stops at 99 until the server has answered;
     * onFileUploadComplete then gets the uploaded video url, followed by a final 100.
     */
    public interface OnProgressListener {
        void onProgress(int byteProgess);

        void onFileUploadComplete(String videoURL);
    }

    /**
     * Opens the connection to requestURL and starts the request body. The body is streamed in
     * chunks, so a large file is never held in memory.
     */
    public MultipartUtility(String requestURL, String charset, File file) throws IOException {
        this.charset = charset;
        boundary = "===" + System.currentTimeMillis() + "===";
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        // Sending fixed 4096-byte chunks means no Content-Length has to be known in advance.
        httpConn.setChunkedStreamingMode(4096);
        for (Map.Entry<String, String> header : Utility.getCommonHeaders(requestURL).entrySet()) {
            httpConn.setRequestProperty(header.getKey(), header.getValue());
        }
        // Set after the common headers, so it overrides any Content-Type among them.
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Opening the output stream connects, so every request property has to be set before this
        // line.
        outputStream = httpConn.getOutputStream();
    }

    /**
     * The upload stops early once the manager is cancelled.
     */
    public void setOnProgressListener(FileUploadManager uploadManager, OnProgressListener onProgressListener) {
        this.uploadManager = uploadManager;
        this.onProgressListener = onProgressListener;
    }

    public void addFormField(String name, String value) throws IOException {
        // A null value is sent as an empty field rather than as the text "null".
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED
                + "Content-Type: text/plain; charset=" + charset + LINE_FEED
                + LINE_FEED
                + (value == null ? "" : value) + LINE_FEED);
    }

    /**
     * Writes the file part, finishes the request and reads the JSON reply, whose "url" is the
     * uploaded video. A status other than 200 throws.
     */
    public void uploadFile(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        // Guessed from the file extension; an unknown one falls back to application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_FEED
                + "Content-Type: " + (contentType == null ? "application/octet-stream" : contentType) + LINE_FEED
                + "Content-Transfer-Encoding: binary" + LINE_FEED
                + LINE_FEED);

        // An empty file writes no data and reports no progress before the final 100.
        long total = uploadFile.length();
        long written = 0;
        int lastProgress = -1;
        InputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                // Checked before each chunk: cancelling disconnects and returns without an
                // exception or any further callback.
                if (uploadManager != null && uploadManager.isCancel()) {
                    httpConn.disconnect();
                    Log.d(TAG, "upload cancelled: " + fileName);
                    return;
                }
                outputStream.write(buffer, 0, bytesRead);
                written += bytesRead;
                // For a 10,000-byte file, the first 4,096-byte chunk gives 40 and the second gives
                // 81; the last would give 100 but is held at 99. If the length is read as 0 but
                // data still arrives, 99 is reported.
                int progress = total > 0 ? (int) Math.min(99, written * 100 / total) : 99;
                // Skips repeats, so the listener hears each percentage at most once.
                if (progress != lastProgress) {
                    lastProgress = progress;
                    if (onProgressListener != null)
                        onProgressListener.onProgress(progress);
                }
            }
        } finally {
            // Also closed on cancel and when a write fails.
            inputStream.close();
        }
        // The leading CRLF ends the file content before the closing boundary, whose trailing "--"
        // marks the last part.
        write(LINE_FEED + "--" + boundary + "--" + LINE_FEED);
        outputStream.flush();
        outputStream.close();

        // Reading the status sends what remains and waits for the server's answer.
        int status = httpConn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            httpConn.disconnect();
            // Thrown before any completion callback, so the listener never gets 100 for a failed
            // upload.
            throw new IOException("Server returned non-OK status: " + status);
        }
        StringBuilder response = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
        try {
            String line;
            // Lines are joined without separators, which is enough for a JSON reply.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } finally {
            reader.close();
            httpConn.disconnect();
        }

        String videoUrl = null;
        try {
            // A missing "url" gives null, as does a reply that cannot be parsed; either way the
            // listener still gets completion, with null.
            videoUrl = new JSONObject(response.toString()).optString("url", null);
        } catch (JSONException e) {
            Log.e(TAG, "unreadable upload reply: " + response);
        }
        if (onProgressListener != null) {
            onProgressListener.onFileUploadComplete(videoUrl);
            // Sent after the completion call, so 100 always follows the url.
            onProgressListener.onProgress(100);
        }
    }

    private void write(String text) throws IOException {
        // An unsupported charset name fails here as an IOException.
        outputStream.write(text.getBytes(charset));
    }
}
