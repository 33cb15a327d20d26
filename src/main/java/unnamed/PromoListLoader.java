/*
 * Parses a promo list response: with status 1, each object in the "data" array becomes one
 * PromoApp, with missing strings read as empty. Any other input, including the null passed when no
 * cache exists, gives an empty list, never null.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.meldevex.mp3cutter.ringtonemaker.model.PromoApp;

public class PromoListLoader extends JsonLoader<ArrayList<PromoApp>> {
    public PromoListLoader(Context context, String jsonName) {
        super(context, jsonName);
    }

    @Override
    protected ArrayList<PromoApp> parse(JSONObject json) {
        return parsePromoList(json);
    }

    protected ArrayList<PromoApp> parsePromoList(JSONObject json) {
        ArrayList<PromoApp> promoList = new ArrayList<>();
        if (json != null && json.optInt("status") == 1) {
            JSONArray data = json.optJSONArray("data");
            if (data != null) {
                // Array elements that are not JSON objects are skipped, so the list can be shorter
                // than the array.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject promo = data.optJSONObject(i);
                    if (promo != null) {
                        promoList.add(new PromoApp(promo.optString("icon", ""),
                                promo.optString("title", ""), promo.optString("sponsored", ""),
                                promo.optString("body", ""), promo.optString("cover", ""),
                                promo.optString("url", ""), promo.optString("pkg", "")));
                    }
                }
            }
        }
        return promoList;
    }
}
