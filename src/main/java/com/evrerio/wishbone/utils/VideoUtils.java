/*
 * Inspects a local video file with MediaMetadataRetriever to decide whether it can be used and
 * whether it needs trimming. isValidVideo reads rotation, frame size and duration, then returns
 * one of the int codes below. It checks orientation first, then a missing duration, then the lower
 * and upper length bounds. getVideoDuration and isTrimRequired each open their own retriever, read
 * only the duration, and turn an unreadable source into -1 or false.
 */
package com.evrerio.wishbone.utils;

import android.media.MediaMetadataRetriever;
import android.os.Build;

import java.util.concurrent.TimeUnit;

public class VideoUtils {

    //These values should be represented in seconds
    private static int MIN_DURATION = 2;
    /**
     * ACCEPT_DURATION caps the videos that isValidVideo passes, and ACCEPT_UPLOAD_DURATION is the
     * length above which isTrimRequired asks for a trim.
     */
    private static int ACCEPT_DURATION = 10;
    private static int ACCEPT_UPLOAD_DURATION = 10;
    /**
     * ERROR_VIDEO_DURATION covers both a missing duration and an overlong one.
     */
    public static final int ERROR_VIDEO_DURATION = 5;
    public static final int ERROR_MIN_VIDEO_DURATION = 7;

    public static final int VALID_VIDEO = 1;
    public static final int ERROR_INVALID_VIDEO = 2;
    public static final int ERROR_VIDEO_PATH = 3;
    public static final int ERROR_VIDEO_RETRIEVING_DIMENSION = 4;
    public static final int ERROR_VIDEO_ORIENTATION = 6;

    /**
     * isValidVideo rejects a video whose rotation reads 0 or 180.
     */
    private static final String HORIZONTAL_VIDEO_1 = "0";
    private static final String HORIZONTAL_VIDEO_2 = "180";

    /**
     * Check wether provided video is valid or not. If not then it will return reaon for
     * invalidation.
     */
    public static int isValidVideo(String videoPath) {
        if (videoPath == null || videoPath.isEmpty())
            return ERROR_VIDEO_PATH;

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(videoPath);
        } catch (Exception e) {
            return ERROR_VIDEO_PATH;
        }
        String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // This holds the rotation in degrees as text. It stays "0" below API 17, where the
        // rotation key is not read, so there the frame size alone decides.
        String METADATA_KEY_VIDEO_ROTATION = "0";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            METADATA_KEY_VIDEO_ROTATION = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        // Only an unrotated frame is compared by size: a taller-than-wide frame is promoted to
        // "90" so it passes as portrait, while a wide one keeps "0" and is rejected.
        if (METADATA_KEY_VIDEO_ROTATION != null && METADATA_KEY_VIDEO_ROTATION.equals("0")) {
            String videoWidthStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String videoHeightStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // -1 stands for a missing size, so a missing width with a known height still counts as
            // portrait, while a missing height keeps "0".
            int videoWidth = -1, videoHeight = -1;
            if (videoWidthStr != null && !videoWidthStr.isEmpty())
                videoWidth = Integer.parseInt(videoWidthStr);
            if (videoHeightStr != null && !videoHeightStr.isEmpty())
                videoHeight = Integer.parseInt(videoHeightStr);
            // A portrait frame without rotation metadata is treated as rotated
            if (videoHeight > videoWidth)
                METADATA_KEY_VIDEO_ROTATION = "90";
        }
        try {
            mediaMetadataRetriever.release();
        } catch (java.io.IOException ignored) {
            // release() declares IOException from API 33 on; there is nothing left to free.
        }
        perform:
        {
            long duration = -1;
            if (durationStr != null && !durationStr.isEmpty())
                duration = Long.parseLong(durationStr);
            // Orientation is tested before duration, so a landscape clip reports
            // ERROR_VIDEO_ORIENTATION even when its length is also out of range.
            if ("0".equals(METADATA_KEY_VIDEO_ROTATION) || HORIZONTAL_VIDEO_2.equals(METADATA_KEY_VIDEO_ROTATION))
                return ERROR_VIDEO_ORIENTATION;
            else if (duration == -1)
                return ERROR_VIDEO_DURATION;
            else if (TimeUnit.MILLISECONDS.toSeconds(duration) < MIN_DURATION)
                return ERROR_MIN_VIDEO_DURATION;
            else if (TimeUnit.MILLISECONDS.toSeconds(duration) > ACCEPT_DURATION)
                return ERROR_VIDEO_DURATION;
            // Reaching here means a portrait clip whose whole-second length is 2 to 10 inclusive.
            // toSeconds truncates, so 1999 ms becomes 1 s and fails the minimum, while 10999 ms
            // becomes 10 s and passes.
            return VALID_VIDEO;
        }
    }

    /**
     * Return duration of video
     */
    public static long getVideoDuration(String videoPath) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            // Any runtime failure to open the source is reported as -1, like isValidVideo does.
            mediaMetadataRetriever.setDataSource(videoPath);
        } catch (RuntimeException e) {
            return -1;
        }
        String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        long duration = -1;
        if (durationStr != null && !durationStr.isEmpty()) {
            duration = Long.parseLong(durationStr);
            // This returns whole seconds, truncated, and -1 when the file has no duration entry.
            return TimeUnit.MILLISECONDS.toSeconds(duration);
        }
        return -1;
    }


    /**
     * Check wether provided video length is greater than 10 sec if returned value is true
     * then behavious is trimming else video can be booked or used with original video.
     */
    public static boolean isTrimRequired(String videoPath) {
        // A null or empty path, an unopenable source, or a missing duration all answer false.
        if (videoPath == null || videoPath.isEmpty())
            return false;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(videoPath);
        } catch (RuntimeException e) {
            return false;
        }
        String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        long duration = -1;
        if (durationStr != null && !durationStr.isEmpty())
            duration = Long.parseLong(durationStr);
        // A missing duration stays at -1 ms, which toSeconds turns into 0, so it never triggers a
        // trim; 10999 ms truncates to 10 and does not trigger one either.
        if (TimeUnit.MILLISECONDS.toSeconds(duration) > ACCEPT_UPLOAD_DURATION) {
            return true;
        }
        return false;
    }
}
