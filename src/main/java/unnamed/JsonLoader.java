/*
 * Base for loaders that turn one named JSON cache file into a typed result. load chooses between
 * the network and the cache by comparing the cache file's age with the TTL stored by
 * RequestTtlPrefs. It caches only responses with status 1 and hands the chosen object to the
 * subclass's parse.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

public abstract class JsonLoader<T> {
    private Context context;
    private String jsonName;

    JsonLoader(Context context, String jsonName) {
        this.context = context;
        this.jsonName = jsonName;
    }

    public T load(String url) {
        return load(url, false);
    }

    public T load(String url, boolean cacheOnly) {
        validate();

        long cacheTime = JsonFetcher.getCacheTime(context, jsonName);
        long requestTtl = RequestTtlPrefs.getRequestTtl(context, 0);
        // With a stored TTL of 600000 and a cache written 300000 ms ago, 300000 < 600000, so the
        // cache is fresh. With no stored TTL the default 0 makes every cache expired, and so does
        // a missing file (time 0).
        boolean isExpired = !(cacheTime > 0 && (System.currentTimeMillis() - cacheTime) < requestTtl);
        boolean hasNetwork = NetworkUtils.isNetworkAvailable(context);
        // request only when the cached copy has expired and a network is available
        if (!cacheOnly && isExpired && hasNetwork) {
            JSONObject json = JsonFetcher.fetchJson(url);
            if (json != null && json.optInt("status") == 1) {
                saveJson(json);
                return parse(json);
            }
        }
        // A missing cache file passes null here, so parse must accept null.
        return parse(JsonFetcher.readJsonCache(context, jsonName));
    }

    protected void writeCache(String text) {
        if (context != null && text != null && jsonName != null) {
            JsonFetcher.writeCache(context, text, jsonName);
        }
    }

    protected void saveJson(JSONObject json) {
        if (json != null) {
            writeCache(json.toString());
        }
    }

    protected abstract T parse(JSONObject json);

    private void validate() {
        if (jsonName == null || context == null) {
            throw new NullPointerException("jsonName or context must be not null");
        }
    }
}
