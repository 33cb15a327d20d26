/*
 * Shows videos in a grid, each cell with a thumbnail, a duration label and a selection checkbox
 * handled by MediaSelectAdapter, all in one layout. Selection follows the same two paths as the
 * photo grid: a checkbox tap toggles the box before handleCheck reads it, and a cell tap in
 * selection mode toggles the box in code first.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.libary.mediapicker.glide.ImageLoader;

public class VideoAdapter extends MediaSelectAdapter {
    public VideoAdapter(Context context, ImageLoader imageLoader, ImageOptions options) {
        super(context, imageLoader, options);

    }

    @Override
    public BaseAdapter.BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.mp_simple_video_item, parent, false);
        return new VideoAdapter.VideoHolder(view);
    }

    @Override
    public void onBindHolder(final RecyclerView.ViewHolder holder, int position) {
        final MediaItem item = this.getItem(position);
        if (item != null) {
            VideoAdapter.VideoHolder mpHolder = (VideoAdapter.VideoHolder) holder;
            // The video path is handed to the image loader as the thumbnail source.
            imageLoader.request().load(item.getPath()).apply(imageOptions).into(mpHolder.coverView);
            // Duration is in milliseconds; 0 or less shows "n/a", otherwise e.g. 65000 becomes 65
            // seconds and shows "01:05".
            mpHolder.durationView.setText(item.getDuration() <= 0L ? "n/a" : DateUtils.formatElapsedTime(item.getDuration() / 1000L));
            // Hidden outside selection mode, but the checked state is still set so a reused holder
            // doesn't keep an old mark.
            mpHolder.checkBox.setVisibility(this.isSelectionMode() ? View.VISIBLE : View.GONE);
            mpHolder.checkBox.setChecked(this.selectedPaths.contains(item.getPath()));
            mpHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box has already toggled itself here, so handleCheck reads the new state
                    // and may toggle it back at the limit.
                    handleCheck((CompoundButton) v, item);
                    if (VideoAdapter.this.getOnItemClickListener() != null) {
                        // The position is read from the holder at click time, so it stays correct
                        // after items move.
                        VideoAdapter.this.getOnItemClickListener().onItemClick(v, holder.getAdapterPosition());
                    }

                }
            });
        }

    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        super.onItemClick(holder, view, position);
        final MediaItem item = this.getItem(position);
        // Only in selection mode does a cell tap change the selection; otherwise just the base
        // click handling runs.
        if (this.isSelectionMode() && item != null && holder instanceof VideoAdapter.VideoHolder) {
            VideoAdapter.VideoHolder mpHolder = (VideoAdapter.VideoHolder) holder;
            // Toggled before handleCheck so it sees the state the user asked for.
            mpHolder.checkBox.toggle();
            this.handleCheck(mpHolder.checkBox, item);
        }
    }

    private static class VideoHolder extends BaseAdapter.BaseViewHolder {
        private ImageView coverView;
        private TextView durationView;
        private CheckBox checkBox;

        VideoHolder(View itemView) {
            super(itemView);
            this.coverView = itemView.findViewById(R.id.mp_cover);
            this.durationView = itemView.findViewById(R.id.mp_duration);
            this.checkBox = itemView.findViewById(R.id.mp_checkbox);
        }
    }
}
