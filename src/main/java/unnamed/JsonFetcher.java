/*
 * Network and cache plumbing behind JsonLoader: it downloads text over HTTP, reads and writes
 * named text files in the app cache directory, and reports a cache file's modification time.
 * Either source can be parsed into a JSONObject. Text is UTF-8 in both directions, and most
 * failures are swallowed and become null, so callers see only "no data".
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class JsonFetcher {
    /**
     * Null for a failed download, a non-200 status, an empty body or text that is not a JSON
     * object.
     */
    public static JSONObject fetchJson(String url) {
        JSONObject json = null;
        try {
            String jsonStr = downloadText(url);
            if (!TextUtils.isEmpty(jsonStr)) {
                json = new JSONObject(jsonStr);
            }
        } catch (Exception ignored) {
        }
        return json;
    }

    public static JSONObject readJsonCache(Context context, String jsonName) {
        JSONObject json = null;
        try {
            String jsonStr = readTextCache(context, jsonName);
            if (!TextUtils.isEmpty(jsonStr)) {
                json = new JSONObject(jsonStr);
            }
        } catch (Exception ignored) {
        }
        return json;
    }

    public static String downloadText(String url) {
        String text = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestProperty("User-Agent", "APP_CAT_FACE");
            conn.setDoInput(true);
            conn.setReadTimeout(20 * 1000);
            conn.setConnectTimeout(20 * 1000);
            conn.connect();
            // Any other status, a timeout or an I/O error leaves text null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                text = readStream(conn.getInputStream(), 1024);
            }
        } catch (Exception ignored) {
        }
        return text;
    }

    /**
     * Returns the file's whole text, or null when the file is missing or unreadable. The finally
     * covers an exception thrown before readStream takes over the stream.
     */
    public static String readTextCache(Context context, String jsonName) {
        FileInputStream fis = null;
        try {
            ensureCacheDir(context);

            File file = new File(context.getCacheDir(), jsonName);
            if (file.exists() && file.canRead()) {
                fis = new FileInputStream(file);
                return readStream(fis, 1024);
            }
        } catch (Exception ignored) {
        } finally {
            IoUtils.closeQuietly(fis);
        }
        return null;
    }

    /**
     * mkdir's result is not checked, so a failure to create the directory surfaces later when the
     * file is opened.
     */
    public static void ensureCacheDir(Context context) {
        if (!context.getCacheDir().exists()) {
            context.getCacheDir().mkdir();
        }
    }

    /**
     * Returns 0 when the file does not exist, which JsonLoader treats as having no cache and
     * therefore as expired.
     */
    public static long getCacheTime(Context context, String jsonName) {
        File f = new File(context.getCacheDir(), jsonName);
        return f.exists() ? f.lastModified() : 0;
    }

    /**
     * FileOutputStream truncates, so each call replaces the whole file; failures are printed, not
     * thrown.
     */
    public static void writeCache(Context context, String text, String jsonName) {
        FileOutputStream fos = null;
        try {
            ensureCacheDir(context);

            File file = new File(context.getCacheDir(), jsonName);
            fos = new FileOutputStream(file);
            fos.write(text.getBytes(StandardCharsets.UTF_8));
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

    /**
     * Reads up to bufferSize chars at a time until end of stream, then closes both reader and
     * stream. On a read error it returns whatever text was read so far, which may be partial.
     */
    public static String readStream(InputStream is, int bufferSize) {
        char[] buffer = new char[bufferSize];
        StringBuilder out = new StringBuilder();
        Reader reader = null;
        try {
            reader = new InputStreamReader(is, StandardCharsets.UTF_8);
            int read;
            while ((read = reader.read(buffer)) != -1) {
                out.append(buffer, 0, read);
            }
        } catch (Exception ignored) {
        } finally {
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(is);
        }
        return out.toString();
    }
}
