/*
 * Shared base for the photo and video grids: keeps the list of selected file paths, a selection
 * limit and a selection-mode flag. Subclasses bind a checkbox per item and call handleCheck after
 * its state changes; handleCheck adds or removes the path and, once the limit is reached, toggles
 * the box back and sets a flag that callers read through isToggleSuppressed. Selection is tracked
 * by path, so any item with a selected path shows as checked.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CompoundButton;

import com.android.libary.mediapicker.activity.PickerState;
import com.android.libary.mediapicker.glide.ImageLoader;

import java.util.ArrayList;

public abstract class MediaSelectAdapter extends BaseListAdapter<MediaItem> {
    final PickerState pickerState;
    final ArrayList<String> selectedPaths;
    /**
     * Row that refreshChangedPosition redraws; -1 means none.
     */
    int changedPosition;
    ImageOptions imageOptions;
    ImageLoader imageLoader;
    private boolean suppressToggle;
    private boolean selectionMode;
    private int maxSelection;

    MediaSelectAdapter(Context context, ImageLoader imageLoader, ImageOptions options) {
        super(context);
        this.pickerState = new PickerState();
        // Default limit of 10 selected paths.
        this.maxSelection = 10;
        this.selectedPaths = new ArrayList();
        this.changedPosition = -1;
        this.imageLoader = imageLoader;
        this.imageOptions = options;
    }

    @Override
    public long getItemId(int position) {
        // With stable ids each row's id is its MediaItem id; a null item falls back to its
        // position.
        if (this.hasStableIds()) {
            MediaItem item = this.getItem(position);
            if (item != null) {
                return item.getId();
            }
            return position;
        }

        return super.getItemId(position);
    }

    void handleCheck(CompoundButton button, MediaItem item) {
        // Does nothing outside selection mode, so checkbox changes made then leave the selection
        // untouched.
        if (this.selectionMode && button != null && item != null) {
            try {
                if (button.isChecked()) {
                    // The button is already checked when this runs; at the limit it is toggled
                    // back and suppressToggle records the refusal, e.g. with limit 10 and 10 paths
                    // held, an 11th check is undone.
                    if (this.isLimitReached()) {
                        this.suppressToggle = true;
                        button.toggle();
                    } else {
                        this.suppressToggle = false;
                        // Guards against duplicates when the same path is checked twice.
                        if (!this.selectedPaths.contains(item.getPath())) {
                            this.selectedPaths.add(item.getPath());
                        }
                    }
                } else {
                    this.suppressToggle = false;
                    this.selectedPaths.remove(item.getPath());
                }
            } catch (Throwable e) {
            }

        }
    }

    private boolean isLimitReached() {
        // Uses >=, so with the default 10 a check is refused once 10 paths are held.
        return this.selectedPaths.size() >= this.maxSelection;
    }

    public void setMaxSelection(int max) {
        // Only 1 to 100 are accepted; any other value keeps the current limit.
        if (max > 0 && max < 101) {
            this.maxSelection = max;
        }

    }

    public int getMaxSelection() {
        return this.maxSelection;
    }

    public int getSelectedCount() {
        return this.selectedPaths.size();
    }

    public ArrayList<String> getSelectedPaths() {
        // Returns the list itself, not a copy, so changes made through it change the selection.
        return this.selectedPaths;
    }

    /**
     * Adds without checking the limit or selection mode.
     */
    public void addSelectedPath(String path) {
        if (!this.selectedPaths.contains(path)) {
            this.selectedPaths.add(path);
        }

    }

    public void clearSelected() {
        this.selectedPaths.clear();
    }

    public void addSelectedPaths(ArrayList<String> paths) {
        if (paths != null && !paths.isEmpty()) {
            for (String s : paths) {
                if (!TextUtils.isEmpty(s)) {
                    this.addSelectedPath(s);
                }
            }

        }
    }

    public boolean isToggleSuppressed() {
        return this.suppressToggle;
    }

    public void refreshChangedPosition() {
        // Nothing happens while changedPosition is still -1.
        if (this.changedPosition > -1) {
            this.pickerState.refresh();
            this.notifyItemChanged(this.changedPosition, 2);
        }

    }

    /**
     * Empties both the items and the selection, then resets pickerState.
     */
    public void clearAllSelection() {
        this.clearItems();
        this.clearSelected();
        this.pickerState.reset();
    }

    public void setSelectionMode(boolean show) {
        // Selection mode needs a limit above 1, so with a limit of 1 it stays off; leaving it
        // clears all selected paths, and every row is rebound so checkboxes show or hide.
        this.selectionMode = show && this.maxSelection > 1;
        if (!this.selectionMode) {
            this.clearSelected();
        }

        this.notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return this.selectionMode;
    }
}
