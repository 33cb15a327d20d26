/*
 * Shows PromoApp entries as RecyclerView rows, each with an icon loaded through ImageLoader, a
 * title and one button. The button's label depends on whether the entry's package is found on the
 * device. The constructor fixes the row layout and one shared set of image options. onCreateHolder
 * inflates that layout into an AppViewHolder, and onBindHolder fills it. Button taps go to the
 * subclass through the abstract onItemClick.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.libary.mediapicker.glide.ImageLoader;
import com.meldevex.mp3cutter.ringtonemaker.R;
import com.meldevex.mp3cutter.ringtonemaker.model.PromoApp;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractAppAdapter extends BaseListAdapter<PromoApp> {
    private ImageLoader imageLoader;
    private ImageOptions requestOptions;
    private int layoutRes;
    /**
     * Maps a package name to its version code. Only codes above zero are stored, so a package not
     * found once is looked up again on every bind.
     */
    private Map<String, Integer> installedCache = new ConcurrentHashMap<>();

    public AbstractAppAdapter(Context c, int layoutRes, ArrayList<PromoApp> datalist) {
        super(c, datalist);
        this.layoutRes = layoutRes;
        imageLoader = ImageLoader.with(c);
        // One options object serves every row: the same placeholder drawable is given for
        // placeholder, error and fallback, and the memory cache is skipped.
        requestOptions = new ImageOptions()
                .placeholder(R.drawable.mp_ic_placeholder_photo)
                .error(R.drawable.mp_ic_placeholder_photo)
                .fallback(R.drawable.mp_ic_placeholder_photo)
                .centerCrop().skipMemoryCache(true).dontAnimate();
    }

    @Override
    public BaseAdapter.BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        return new AppViewHolder(itemView);
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        final PromoApp model = getItem(position);
        // A null item leaves the recycled row with whatever it showed last.
        if (model == null) {
            return;
        }
        if (holder instanceof AppViewHolder) {
            AppViewHolder wrapped = (AppViewHolder) holder;
            imageLoader.request().load(model.getIconUrl()).apply(requestOptions).into(wrapped.thumb);
            wrapped.titleText.setText(model.getTitle());
            // The same button serves both states, and a tap passes the model on unchanged
            // whichever label is shown.
            wrapped.installButton.setText(isInstalled(model.getPackageName()) ? R.string.dialog_button_open : R.string.dialog_button_install);
            wrapped.installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v, model);
                }
            });
        }
    }

    /**
     * Returns true only for a non-empty name whose version code, looked up with default 0, is
     * positive. A cached name answers without calling AppUtils again, and any Throwable yields
     * false.
     */
    private boolean isInstalled(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            try {
                if (installedCache.containsKey(packageName)) {
                    return installedCache.get(packageName) > 0;
                } else {
                    int code = AppUtils.getVersionCode(getContext(), packageName, 0);
                    if (code > 0) {
                        installedCache.put(packageName, code);
                    }
                    return code > 0;
                }
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    public abstract void onItemClick(View v, PromoApp model);

    private static class AppViewHolder extends BaseAdapter.BaseViewHolder {
        private ImageView thumb;
        private TextView titleText;
        private TextView installButton;

        AppViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.image_thumb);
            titleText = itemView.findViewById(R.id.title);
            installButton = itemView.findViewById(R.id.btn_install);
        }
    }
}
