/*
 * Turns a configuration response into a PromoAdHolder: it fills an update config from "data.app"
 * and up to three promo entries from "data.promo_view", "data.promo_launch" and "data.promo_exit".
 * JsonLoader.load supplies the object, either fetched or read from cache, and calls parse. Each
 * section is optional and read on its own, so a response with only some sections fills only those
 * fields. A null object, a status other than 1 or a missing "data" yields an empty holder, never
 * null.
 */
package unnamed;

import android.content.Context;

import com.meldevex.mp3cutter.ringtonemaker.model.PromoAdHolder;
import com.meldevex.mp3cutter.ringtonemaker.model.PromoApp;
import com.meldevex.mp3cutter.ringtonemaker.model.UpdateConfig;

import org.json.JSONObject;

public class AdConfigLoader extends JsonLoader<PromoAdHolder> {
    public AdConfigLoader(Context context, String jsonName) {
        super(context, jsonName);
    }

    @Override
    protected PromoAdHolder parse(JSONObject json) {
        return parseConfig(json);
    }

    protected PromoAdHolder parseConfig(JSONObject json) {
        PromoAdHolder config = new PromoAdHolder();
        // The status check repeats the one JsonLoader makes before caching, because parse also
        // runs on cached text and on null when no cache file exists.
        if (json != null && json.optInt("status") == 1) {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONObject app = data.optJSONObject("app");
                if (app != null) {
                    UpdateConfig update = new UpdateConfig();
                    // Missing keys fall back to 600000 and 1800000, which are 10 and 30 minutes
                    // when read as milliseconds. Other missing numbers become 0, booleans become
                    // false and strings become empty, as the org.json opt getters return.
                    update.setTtl(app.optInt("request_ttl", 600000));
                    update.setInterval(app.optInt("promo_ttl", 1800000));
                    update.setForced(app.optBoolean("force_update"));
                    update.setLevel(app.optInt("version_code"));
                    update.setPackageName(app.optString("pkg"));
                    update.setTitle(app.optString("title"));
                    update.setMessage(app.optString("message"));
                    update.setLink(app.optString("url"));
                    update.setMinUpdateTime(app.optLong("purchase_time"));
                    update.setPremiumOfferEnabled(app.optBoolean("purchase_request"));
                    config.setUpdateConfig(update);
                }
                JSONObject promoView = data.optJSONObject("promo_view");
                if (promoView != null) {
                    // Only this entry carries the "enable" flag, passed first, and a missing flag
                    // reads as false. The launch and exit entries use the constructor without it,
                    // and every string field here defaults to empty.
                    config.setPromoApp(new PromoApp(promoView.optBoolean("enable"),
                            promoView.optString("icon", ""), promoView.optString("title", ""),
                            promoView.optString("sponsored", ""), promoView.optString("body", ""),
                            promoView.optString("cover", ""), promoView.optString("url", ""),
                            promoView.optString("pkg", "")));
                }
                JSONObject promoLaunch = data.optJSONObject("promo_launch");
                if (promoLaunch != null) {
                    config.setStartPromo(new PromoApp(promoLaunch.optString("icon", ""),
                            promoLaunch.optString("title", ""), promoLaunch.optString("sponsored", ""),
                            promoLaunch.optString("body", ""), promoLaunch.optString("cover", ""),
                            promoLaunch.optString("url", ""), promoLaunch.optString("pkg", ""))
                    );
                }
                JSONObject promoExit = data.optJSONObject("promo_exit");
                if (promoExit != null) {
                    config.setExitPromo(new PromoApp(promoExit.optString("icon", ""),
                            promoExit.optString("title", ""), promoExit.optString("sponsored", ""),
                            promoExit.optString("body", ""), promoExit.optString("cover", ""),
                            promoExit.optString("url", ""), promoExit.optString("pkg", ""))
                    );
                }
            }
        }
        return config;
    }
}
