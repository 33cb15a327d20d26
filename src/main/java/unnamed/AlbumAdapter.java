/*
 * Shows the album list in a popup, one row per Album with its cover image, name and item count.
 * Rows are bound from the adapter's items, and the cover path goes through the ImageLoader with
 * the options given at construction. A click on a row is first handled by the base adapter and
 * then recorded as the selected index, which getSelectedAlbum reads back.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.libary.mediapicker.glide.ImageLoader;

public class AlbumAdapter extends BaseListAdapter<Album> {
    /**
     * Starts at 0, so before any click the first album counts as selected; in the loaders' output
     * that is the all-items album whenever one was built.
     */
    private int selectedIndex = 0;
    private ImageLoader imageLoader;
    private ImageOptions imageOptions;

    public AlbumAdapter(Context context, ImageLoader imageLoader, ImageOptions options) {
        super(context);
        this.imageLoader = imageLoader;
        this.imageOptions = options;
    }

    @Override
    public BaseAdapter.BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mp_simple_popup_list_item, parent, false);
        return new AlbumAdapter.AlbumHolder(view);
    }


    @Override
    public void onBindHolder(final RecyclerView.ViewHolder holder, int position) {
        final Album album = getItem(position);
        // Rows whose item is missing are left unbound.
        if (album == null) {
            return;
        }

        AlbumHolder mpHolder = (AlbumHolder) holder;
        this.imageLoader.request().load(album.getCoverPath()).apply(this.imageOptions).into(mpHolder.coverView);
        mpHolder.nameView.setText(album.getName());
        // The count is the number of items kept, that is, files that existed when they were added.
        mpHolder.countView.setText(String.valueOf(album.getItems().size()));
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        super.onItemClick(holder, view, position);
        // Set after super so the base click handling runs first; the raw position is stored as
        // given.
        this.selectedIndex = position;
    }

    public Album getSelectedAlbum() {
        return this.getItem(this.selectedIndex);
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    private static class AlbumHolder extends BaseAdapter.BaseViewHolder {
        private ImageView coverView;
        private TextView nameView;
        private TextView countView;

        AlbumHolder(View itemView) {
            super(itemView);
            this.coverView = itemView.findViewById(R.id.mp_cover);
            this.nameView = itemView.findViewById(R.id.mp_name);
            this.countView = itemView.findViewById(R.id.mp_count);
        }
    }
}
