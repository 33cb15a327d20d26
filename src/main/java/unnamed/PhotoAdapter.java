/*
 * Shows photos in a grid where a CameraItem gets its own cell layout and every other item shows
 * its image and a selection checkbox. View type 0 marks the camera cell and 1 a photo, and only
 * photo cells are bound. Selection runs two ways that end the same: tapping the checkbox lets it
 * toggle itself before handleCheck reads it, and tapping the cell in selection mode toggles the
 * checkbox in code and then calls handleCheck.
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

import com.android.libary.mediapicker.glide.ImageLoader;

public class PhotoAdapter extends MediaSelectAdapter {
    public PhotoAdapter(Context context, ImageLoader imageLoader, ImageOptions options) {
        super(context, imageLoader, options);

    }

    @Override
    public int getItemType(int index) {
        MediaItem item = getItem(index);
        // Decided per item, so a CameraItem can sit at any position; a null item counts as a
        // photo.
        return item instanceof CameraItem ? 0 : 1;
    }

    @Override
    public BaseAdapter.BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Both layouts get a PhotoHolder; camera cells are never bound, so its fields are not used
        // for them.
        int itemLayout = viewType == 0 ? R.layout.mp_simple_camera_item : R.layout.mp_simple_photo_item;
        View view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
        return new PhotoAdapter.PhotoHolder(view);
    }

    @Override
    public void onBindHolder(final RecyclerView.ViewHolder holder, int position) {
        // Camera cells keep their static layout.
        if (this.getItemType(position) == 1) {
            final MediaItem item = getItem(position);
            if (item != null) {
                PhotoAdapter.PhotoHolder mpHolder = (PhotoAdapter.PhotoHolder) holder;
                imageLoader.request().load(item.getPath()).apply(imageOptions).into(mpHolder.coverView);
                mpHolder.checkBox.setVisibility(this.isSelectionMode() ? View.VISIBLE : View.GONE);
                // Checked state is set on every bind because holders are reused across items.
                mpHolder.checkBox.setChecked(this.selectedPaths.contains(item.getPath()));
                mpHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The CheckBox has already toggled itself when onClick runs, so
                        // handleCheck sees the new state.
                        handleCheck((CompoundButton) v, item);
                        if (PhotoAdapter.this.getOnItemClickListener() != null) {
                            // The holder's adapter position is read at click time, since the
                            // position captured at bind may be stale after the list changes.
                            PhotoAdapter.this.getOnItemClickListener().onItemClick(v, holder.getAdapterPosition());
                        }

                    }
                });
            }
        }

    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        super.onItemClick(holder, view, position);
        int itemType = this.getItemType(position);
        final MediaItem item = this.getItem(position);
        if (this.isSelectionMode() && itemType == 1 && item != null && holder instanceof PhotoAdapter.PhotoHolder) {
            PhotoAdapter.PhotoHolder mpHolder = (PhotoAdapter.PhotoHolder) holder;
            // Toggled in code first so handleCheck reads the new state, just as after a direct
            // checkbox tap.
            mpHolder.checkBox.toggle();
            this.handleCheck(mpHolder.checkBox, item);
        }
    }

    private static class PhotoHolder extends BaseAdapter.BaseViewHolder {
        private ImageView coverView;
        private CheckBox checkBox;

        PhotoHolder(View itemView) {
            super(itemView);
            this.coverView = itemView.findViewById(R.id.mp_cover);
            this.checkBox = itemView.findViewById(R.id.mp_checkbox);
        }
    }
}
