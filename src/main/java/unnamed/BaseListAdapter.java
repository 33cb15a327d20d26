/*
 * Keeps its own copy of the items, so later changes to the caller's list do not reach the adapter
 * until setItems is called again. The item count and view type come from that copy, and getItem
 * checks the bounds instead of throwing.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over a list of items; getItemType(position) gives the row's view type.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    private final Context context;
    private final ArrayList<T> items = new ArrayList<>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        if (items != null) {
            // A null list leaves the adapter empty rather than throwing.
            this.items.addAll(items);
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Null when the position is out of range.
     */
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Replaces the items with a copy of the list; notify redraws the list.
     */
    public void setItems(List<T> list, boolean notify) {
        // With notify false the adapter already holds the new items, so the caller needs to notify
        // before RecyclerView next reads the counts, or it may see mismatched data.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public int getItemType(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
