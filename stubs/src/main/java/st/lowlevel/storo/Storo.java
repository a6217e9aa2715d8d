// Stand-in for the Storo key/value cache (st.lowlevel.storo.Storo). Values are written as JSON,
// one file per key, in a directory given once to init. Calls return a request that does its work
// when executed.
package st.lowlevel.storo;

import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

public final class Storo {

    /**
     * Gives its answer as whatever type the caller assigns it to.
     */
    public static final class Request {

        private final Supplier<Object> work;

        private Request(Supplier<Object> work) {
            this.work = work;
        }

        @SuppressWarnings("unchecked")
        public <T> T execute() {
            synchronized (Storo.class) {
                return (T) work.get();
            }
        }
    }

    private static final String TAG = "Storo";
    private static final Gson gson = new Gson();
    private static File directory;

    private Storo() {
    }

    /**
     * Stores under the given directory, which is made when missing.
     */
    public static synchronized void init(File directory) {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            Log.e(TAG, "cannot make " + directory);
            return;
        }
        Storo.directory = directory;
    }

    public static synchronized boolean isInitialized() {
        return directory != null;
    }

    /**
     * Each call reads the file again: unlike the library, this stub has no memory cache, no expiry
     * and no asynchronous form of the request.
     */
    public static Request get(final String key, final Type type) {
        return new Request(() -> read(key, type));
    }

    /**
     * The request answers whether the value was written.
     */
    public static Request put(final String key, final Object value) {
        final String json = gson.toJson(value);
        return new Request(() -> write(key, json));
    }

    public static synchronized void clear() {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static boolean write(String key, String json) {
        // Like a disk cache, it makes its directory again when something has cleared it.
        directory.mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file(key)), StandardCharsets.UTF_8)) {
            writer.write(json);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + key, e);
            return false;
        }
    }

    private static Object read(String key, Type type) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot read " + key, e);
            return null;
        }
    }

    private static File file(String key) {
        try {
            return new File(directory, URLEncoder.encode(key, "UTF-8") + ".json");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
