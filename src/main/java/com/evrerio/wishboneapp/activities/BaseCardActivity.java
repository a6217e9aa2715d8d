/*
 * Gives picture-picking activities a set of helpers used in turn: check and request runtime
 * permissions, create a file for the camera, turn what the picker returned into a file path, scale
 * the bitmap, and cover slow work with one progress dialog. getPath handles file URIs first, then
 * the external storage and media document providers, then a plain content query, and returns null
 * for anything else. The lazily created progress dialog is the only state.
 */
package com.evrerio.wishboneapp.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared by the screens that pick pictures for a card or a profile: runtime permissions, the camera
 * file, turning a picked URI into a file path, and one progress dialog.
 */
public class BaseCardActivity extends Activity {

    private ProgressDialog progressDialog;

    public boolean isPermissionGranted(Activity activity, String permission) {
        // Checks the activity passed in, which need not be this one.
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer arrives in the activity's onRequestPermissionsResult under requestCode.
     */
    public void requestForPermission(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * An empty file in the app's own pictures folder, which the FileProvider shares with the camera
     * app, e.g. JPEG_20240131_101500_123.jpg.
     */
    protected File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // getExternalFilesDir returns null when shared storage is unavailable; the internal files
        // directory then takes its place.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null) {
            storageDir = getFilesDir();
        }
        // createTempFile adds a random number between prefix and suffix, so two calls in the same
        // second still get different names.
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }

    /**
     * The file path behind a picked file, media or document URI; null when the provider does not
     * expose one, in which case callers read the content stream instead.
     */
    protected String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file URI already carries the path.
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids have the form "type:id"; e.g. "image:42" splits into "image" and "42",
            // while an id without a colon leaves one element.
            String[] split = docId.split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume maps to a path, e.g. "primary:DCIM/a.jpg" becomes the
                // external storage directory plus "/DCIM/a.jpg"; other volumes give null.
                return "primary".equalsIgnoreCase(split[0]) && split.length > 1 ?
                        Environment.getExternalStorageDirectory() + "/" + split[1] : null;
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                // Reads the DATA column of the media row whose _ID equals the id part of the
                // document.
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
            // Documents from any other provider give null.
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A plain content URI is queried directly for its DATA column.
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // A provider without a DATA column gives index -1, mapped to null.
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (RuntimeException e) {
            // Runtime errors from the provider are logged and end as null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // Runs on every path, including the early return inside the try.
                cursor.close();
            }
        }
        return null;
    }

    protected Bitmap downscaleBitmap(Bitmap bitmap, int width, int height) {
        // Scales to exactly width by height with filtering on, so the aspect ratio changes when
        // the sizes do not match the source's.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Shows a modal spinner with message, replacing the text of one already showing.
     */
    protected void showProgress(String message) {
        // A finishing activity gets no dialog, since its window may already be going away.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // Not cancelable, so back cannot dismiss it while the work runs.
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void closeProgress() {
        // Does nothing when no dialog was ever created or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
