/*
 * Maps RecyclerView's callbacks onto a smaller set of hooks. onCreateViewHolder asks the subclass
 * for a BaseViewHolder and attaches click and long-click listeners to its root view, and both
 * onBindViewHolder forms lead to onBindHolder, the payload form through onBindPayloads. A click
 * resolves the holder's current adapter position at click time and goes to onItemClick, which
 * subclasses may override but should chain to so that the OnItemClickListener is still told. The
 * child-click listener is only stored and returned here.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter base: subclasses create and bind rows through onCreateHolder and
 * onBindHolder; a row click reaches onItemClick(holder, view, position), which tells the
 * OnItemClickListener.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;

    public abstract BaseViewHolder onCreateHolder(ViewGroup parent, int viewType);

    public abstract void onBindHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * Partial binds (non-empty payloads) fall back to the full bind unless a subclass handles them.
     */
    public void onBindPayloads(BaseViewHolder holder, int position, List<Object> payloads) {
        onBindHolder(holder, position);
    }

    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(view, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseViewHolder holder = onCreateHolder(parent, viewType);
        // The listener is set once per created holder, not on every bind, and reads the position
        // when clicked, so a recycled holder reports its current row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION occurs while a row is being removed or before layout, and such
                // clicks are dropped.
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick(holder, v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                // Returning false when no listener is set leaves the long press unhandled for the
                // view to treat as usual.
                if (onItemClickListener == null || position == RecyclerView.NO_POSITION) {
                    return false;
                }
                onItemClickListener.onItemLongClick(v, position);
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView binds through the payload form, which is overridden here, so this form runs
        // only when called directly.
        onBindHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // The cast holds because onCreateViewHolder only ever returns holders from onCreateHolder,
        // which are BaseViewHolders.
        onBindPayloads((BaseViewHolder) holder, position, payloads);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.onItemChildClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return onItemChildClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(View view, int position);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
