/*
 * Binds MediaItems into audio rows, loading each cover through the ImageLoader with the shared
 * imageOptions. Selection is tracked by path in selectedPaths: the check box is shown only in
 * selection mode, and its checked state is restored from that set on every bind. A tap on the
 * check box and a tap on the row both go through handleCheck, which keeps the set and the box in
 * step.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.libary.mediapicker.glide.AudioCoverModel;
import com.android.libary.mediapicker.glide.ImageLoader;

/**
 * Audio rows of the media picker: cover art, file name, duration and size, and a check box in
 * selection mode.
 */
public class AudioAdapter extends MediaSelectAdapter {
    public AudioAdapter(Context context, ImageLoader imageLoader, ImageOptions options) {
        super(context, imageLoader, options);
    }

    @Override
    public BaseAdapter.BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mp_simple_audio_item, parent, false);
        return new AudioHolder(view);
    }

    @Override
    public void onBindHolder(final RecyclerView.ViewHolder holder, int position) {
        final MediaItem item = getItem(position);
        // A null item leaves the row's views untouched, so they show whatever the recycled holder
        // last bound.
        if (item != null) {
            AudioHolder mpHolder = (AudioHolder) holder;
            imageLoader.request().load(new AudioCoverModel(item.getPath())).apply(imageOptions).into(mpHolder.coverView);
            mpHolder.nameView.setText(item.getFileName());
            mpHolder.infoView.setText(item.getInfo());
            mpHolder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
            // Setting the checked state before attaching the listener causes no callback, because
            // a click listener, unlike a change listener, does not fire on setChecked.
            mpHolder.checkBox.setChecked(selectedPaths.contains(item.getPath()));
            mpHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box has already toggled itself on the click, so handleCheck gets it in
                    // its new state; the position is read at click time because the bound one may
                    // be stale.
                    handleCheck((CompoundButton) v, item);
                    if (getOnItemClickListener() != null) {
                        getOnItemClickListener().onItemClick(v, holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        super.onItemClick(holder, view, position);
        MediaItem item = getItem(position);
        if (isSelectionMode() && item != null && holder instanceof AudioHolder) {
            AudioHolder mpHolder = (AudioHolder) holder;
            // A row tap does not toggle the box by itself, so it is toggled here before
            // handleCheck, matching a direct tap on the box.
            mpHolder.checkBox.toggle();
            handleCheck(mpHolder.checkBox, item);
        }
    }

    private static class AudioHolder extends BaseAdapter.BaseViewHolder {
        private ImageView coverView;
        private TextView nameView;
        private TextView infoView;
        private CheckBox checkBox;

        AudioHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.mp_cover);
            nameView = itemView.findViewById(R.id.mp_name);
            infoView = itemView.findViewById(R.id.mp_duration);
            checkBox = itemView.findViewById(R.id.mp_checkbox);
        }
    }
}
