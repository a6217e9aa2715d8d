/*
 * Stores each pack's card list as a Gson-serialised JSON file whose name carries the pack id and
 * end date, and removes files whose pack has ended. saveObjectsToFile writes, getPostCards reads
 * only after doCacheExistsForPack agrees, and clearExpiredCardsCache parses the end date back out
 * of each file name. Expiry is judged against the device clock on every call, so a file becomes
 * stale without anything touching it.
 */
package com.evrerio.wishboneapp.dataManagers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.evrerio.wishbone.entity.card.PostCard;
import com.evrerio.wishbone.entity.packs.Pack;
import com.evrerio.wishboneapp.WishboneApplicaiton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Keeps the cards of each pack as a JSON file under the app's files directory. A file is fresh
 * until its pack's end date; the end date is part of the file name, so expired files can be found
 * without reading them. Reads run on background threads and writes on the main thread, so both
 * hold one lock.
 */
public class FileCacheManager {

    private static final String TAG = FileCacheManager.class.getSimpleName();
    /**
     * The folder sits inside the app's files directory, not its cache directory.
     */
    private static final String CACHE_DIRECTORY = "cards_cache";
    private static final String FILE_EXTENSION = ".json";
    /**
     * It is static, so every FileCacheManager instance shares it, just as they all share the same
     * folder.
     */
    private static final Object LOCK = new Object();

    /**
     * Nothing is written for a pack that has already ended.
     */
    public void saveObjectsToFile(ArrayList<PostCard> postCards, Pack pack) {
        // These checks run before the lock is taken. An ended pack would be reported as not cached
        // anyway, so writing it would be wasted.
        if (postCards == null || pack == null || isExpired(pack.getEndDate())) {
            return;
        }
        synchronized (LOCK) {
            File directory = getCacheDirectory();
            // mkdirs also creates missing parent folders. If the folder is neither present nor
            // creatable, the save is dropped without an exception.
            if (!directory.exists() && !directory.mkdirs()) {
                Log.e(TAG, "saveObjectsToFile() could not create " + directory);
                return;
            }
            // FileOutputStream replaces an existing file with the same name, so saving the same
            // pack and end date again overwrites the list. If a pack's end date changes, it gets a
            // new file, and the old one stays until its own end date passes and
            // clearExpiredCardsCache runs.
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(getCacheFile(pack)), "UTF-8")) {
                new Gson().toJson(postCards, writer);
            } catch (IOException e) {
                Log.e(TAG, "saveObjectsToFile() pack " + pack.getId(), e);
            }
        }
    }

    /**
     * Returns null when the pack has no fresh cache or the file cannot be read.
     */
    public ArrayList<PostCard> getPostCards(Pack pack) {
        synchronized (LOCK) {
            // The check runs inside the lock, so clearExpiredCardsCache cannot delete the file
            // between this check and the open below.
            if (!doCacheExistsForPack(pack)) {
                return null;
            }
            File file = getCacheFile(pack);
            // The anonymous TypeToken subclass keeps the ArrayList<PostCard> element type, which
            // erasure would lose from a class literal. That is what lets Gson build PostCard
            // objects rather than maps.
            Type listType = new TypeToken<ArrayList<PostCard>>() {
            }.getType();
            try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                return new Gson().fromJson(reader, listType);
            } catch (IOException | JsonParseException e) {
                // A damaged file is dropped so the cards are fetched again.
                Log.e(TAG, "getPostCards() pack " + pack.getId(), e);
                // The result of delete is ignored. A file that survives is read, fails and is
                // deleted again on the next call.
                file.delete();
                return null;
            }
        }
    }

    public boolean doCacheExistsForPack(Pack pack) {
        // A null pack gives false, and expiry is tested before the disk is touched.
        return pack != null && !isExpired(pack.getEndDate()) && getCacheFile(pack).exists();
    }

    /**
     * Deletes the files of packs that have ended, and any file whose name it cannot read.
     */
    public void clearExpiredCardsCache() {
        synchronized (LOCK) {
            File[] files = getCacheDirectory().listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                String name = file.getName();
                // The end date is the text between the last underscore and the extension; for
                // example "42_1500000000.json" yields 1500000000.
                int separator = name.lastIndexOf('_');
                boolean expired = true;
                if (separator >= 0 && name.endsWith(FILE_EXTENSION)) {
                    try {
                        // If the end date does not parse, expired stays true, so a name like
                        // "a_b.json" is deleted as well.
                        expired = isExpired(Long.parseLong(name.substring(separator + 1, name.length() - FILE_EXTENSION.length())));
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "clearExpiredCardsCache() unexpected file " + name);
                    }
                }
                // A file whose end date is still ahead is left alone. A failed delete is only
                // logged, and the file is tried again on the next clear.
                if (expired && !file.delete()) {
                    Log.e(TAG, "clearExpiredCardsCache() could not delete " + name);
                }
            }
        }
    }

    /**
     * endDate is in seconds, as the packs carry it.
     */
    private boolean isExpired(long endDate) {
        // The seconds are turned into milliseconds before comparing. For example, 1500000000
        // becomes 1500000000000, and the pack counts as ended from that exact millisecond on.
        return System.currentTimeMillis() >= endDate * 1000L;
    }

    private File getCacheDirectory() {
        // getFilesDir is the app's private storage.
        return new File(WishboneApplicaiton.getContxt().getFilesDir(), CACHE_DIRECTORY);
    }

    /**
     * For example pack 42 ending at 1500000000 is kept in "42_1500000000.json".
     */
    private File getCacheFile(Pack pack) {
        return new File(getCacheDirectory(), pack.getId() + "_" + pack.getEndDate() + FILE_EXTENSION);
    }
}
