/*
 * Lists File entries for browsing a folder, drawing folders with a folder icon and files with a
 * loaded cover image. Binding picks the icon or image by position and file kind; for audio pickers
 * the file path is wrapped in AudioCoverModel before loading, while other files are loaded
 * directly. Stable item ids come from each file's modification time and length so rows stay apart
 * when the list changes.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.libary.mediapicker.activity.MediaPicker;
import com.android.libary.mediapicker.glide.AudioCoverModel;
import com.android.libary.mediapicker.glide.ImageLoader;

import java.io.File;

public class FolderAdapter extends BaseListAdapter<File> {

    private ImageLoader imageLoader;
    private ImageOptions imageOptions;
    /**
     * Compared against MediaPicker.TYPE_AUDIO to choose how file covers are loaded.
     */
    private int pickerType;

    protected FolderAdapter(Context context, ImageLoader imageLoader, ImageOptions options, int pickerType) {
        super(context);
        this.imageLoader = imageLoader;
        this.imageOptions = options;
        this.pickerType = pickerType;
    }

    @Override
    public long getItemId(int position) {
        // With stable ids, an existing file's id is lastModified plus length, e.g. 1000 and 24
        // give 1024; a missing or null file falls back to its position.
        if (hasStableIds()) {
            File file = getItem(position);
            return file != null && file.exists() ? file.lastModified() + file.length() : position;
        }

        return super.getItemId(position);
    }

    @Override
    public BaseAdapter.BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mp_simple_option_picker_item, parent, false);
        return new FolderHolder(view);
    }

    @Override
    public void onBindHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        File file = getItem(position);
        // Null items and holders of another type are not bound.
        if (file == null || !(viewHolder instanceof FolderHolder)) {
            return;
        }

        FolderHolder holder = (FolderHolder) viewHolder;



        // When hasParentEntry is true, row 0 is drawn as a parent link named "..." whatever file
        // it holds.
        if (position == 0 && hasParentEntry()) {
            holder.coverView.setImageResource(R.drawable.mp_ic_folder_primary_24dp);
            holder.nameView.setText("...");
        } else if (file.isDirectory()) {
            holder.coverView.setImageResource(R.drawable.mp_ic_folder_primary_24dp);
            holder.nameView.setText(file.getName());
        } else {
            // audio files load the cover through a path model
            if (pickerType == MediaPicker.TYPE_AUDIO) {
                imageLoader.request().load(new AudioCoverModel(file.getPath())).apply(imageOptions).into(holder.coverView);
            }else {
                imageLoader.request().load(file).apply(imageOptions).into(holder.coverView);
            }


            holder.nameView.setText(file.getName());
        }


    }

    /**
     * Returns false here, so row 0 is shown as its own file; subclasses can override it to show
     * the parent link.
     */
    public boolean hasParentEntry() {
        return false;
    }

    private static class FolderHolder extends BaseAdapter.BaseViewHolder {
        private ImageView coverView;
        private TextView nameView;

        FolderHolder(View itemView) {
            super(itemView);
            this.coverView = itemView.findViewById(R.id.mp_cover);
            this.nameView = itemView.findViewById(R.id.mp_name);
        }
    }

}
