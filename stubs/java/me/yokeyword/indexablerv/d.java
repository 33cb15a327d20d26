// Small working replacement for the letter-indexed list library me.yokeyword.indexablerv (not
// served), written from the app's calls.
package me.yokeyword.indexablerv;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.PinyinConverter;

/**
 * The list's adapter: shows the entries sorted by
 * the pinyin of their names, under letter headers A-Z and a last "#" for names that do not start
 * with a letter. Row positions index the list handed to d.a.
 */
public abstract class d<T extends Indexable> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTENT = 1;

    /**
     * 0 sorts by the whole pinyin of the names; any other mode only by their letter, keeping the
     * given order inside a letter.
     */
    int compareMode;
    /**
     * Background of the header rows; 0 leaves them as inflated.
     */
    int overlayColor;
    private List<me.yokeyword.indexablerv.b<T>> rows = new ArrayList<me.yokeyword.indexablerv.b<T>>();
    private b<T> listener;

    public interface a<T> {
        void a(List<me.yokeyword.indexablerv.b<T>> rows);
    }

    public interface b<T> {
        void a(View v, int originalPosition, int adapterPosition, T entry);
    }

    public abstract RecyclerView.ViewHolder a(ViewGroup parent);

    public abstract void a(RecyclerView.ViewHolder holder, String title);

    public abstract RecyclerView.ViewHolder b(ViewGroup parent);

    public abstract void a(RecyclerView.ViewHolder holder, T entry);

    public void a(List<T> entries) {
        a(entries, null);
    }

    /**
     * Sorts and groups the entries, shows them and hands the rows, headers included, to callback.
     */
    public void a(List<T> entries, a<T> callback) {
        // Sorting, building the rows and calling callback all happen on the calling thread before
        // this returns, whereas the library sorts on a worker thread and hands the results to the
        // main thread later.
        final List<String> keys = new ArrayList<String>();
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < entries.size(); i++) {
            String name = entries.get(i).getName();
            keys.add(name == null ? "" : PinyinConverter.convert(name, "").toUpperCase());
            order.add(i);
        }
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                String key1 = keys.get(o1);
                String key2 = keys.get(o2);
                int result = rank(letter(key1)) - rank(letter(key2));
                return result != 0 || compareMode != 0 ? result : key1.compareTo(key2);
            }
        });
        List<me.yokeyword.indexablerv.b<T>> list = new ArrayList<me.yokeyword.indexablerv.b<T>>();
        String title = null;
        for (int i : order) {
            String letter = String.valueOf(letter(keys.get(i)));
            if (!letter.equals(title)) {
                title = letter;
                list.add(new me.yokeyword.indexablerv.b<T>(title, null, -1));
            }
            list.add(new me.yokeyword.indexablerv.b<T>(title, entries.get(i), i));
        }
        rows = list;
        notifyDataSetChanged();
        if (callback != null) {
            callback.a(list);
        }
    }

    /**
     * The header a key goes under: its first character when that is A-Z, else '#'.
     */
    private static char letter(String key) {
        char first = key.isEmpty() ? '#' : key.charAt(0);
        return first >= 'A' && first <= 'Z' ? first : '#';
    }

    /**
     * Header order: A-Z, then '#'.
     */
    private static int rank(char letter) {
        return letter == '#' ? 'Z' + 1 : letter;
    }

    /**
     * Clicks on entry rows go to listener.
     */
    public void a(b<T> listener) {
        this.listener = listener;
    }

    /**
     * Shows the entries again, e.g. after one of them changed.
     */
    public void b() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).entry == null ? TYPE_HEADER : TYPE_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_HEADER ? a(parent) : b(parent);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final me.yokeyword.indexablerv.b<T> row = rows.get(position);
        if (row.entry == null) {
            if (overlayColor != 0) {
                holder.itemView.setBackgroundColor(overlayColor);
            }
            a(holder, row.title);
            return;
        }
        a(holder, row.entry);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.a(v, row.originalPosition, holder.getAdapterPosition(), row.entry);
                }
            }
        });
    }
}
