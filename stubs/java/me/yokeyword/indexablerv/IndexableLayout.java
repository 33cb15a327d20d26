// Small working replacement for the letter-indexed list library me.yokeyword.indexablerv (not
// served), written from the app's calls.
package me.yokeyword.indexablerv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The list's view: a RecyclerView that shows a
 * d adapter, whose header rows take the overlay colour.
 */
public class IndexableLayout extends FrameLayout {
    private final RecyclerView recyclerView;
    private int compareMode;
    private int overlayColor;

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Applies to adapters set afterwards; see d.compareMode.
     */
    public void setCompareMode(int mode) {
        compareMode = mode;
    }

    /**
     * Applies to adapters set afterwards.
     */
    public void setOverlayStyle_MaterialDesign(int color) {
        // Here the colour only fills header rows; the library uses it for the letter overlay of
        // its side index bar, which this stub lacks.
        overlayColor = color;
    }

    public <T extends Indexable> void setAdapter(d<T> adapter) {
        adapter.compareMode = compareMode;
        adapter.overlayColor = overlayColor;
        recyclerView.setAdapter(adapter);
    }
}
