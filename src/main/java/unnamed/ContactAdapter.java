/*
 * Fills a list that has contact rows and rows showing an index title, and marks at most one
 * contact as selected by adapter position. a(ViewGroup) and a(holder, title) build and fill title
 * rows; b(ViewGroup) and a(holder, model) do the same for contact rows. The list override keeps
 * the indexed list it gets back in indexedContacts. The listener override wraps clicks so the
 * selection is recorded first, and getSelectedContact reads selectedPosition back out of
 * indexedContacts. editMode decides whether contact rows show a radio button or a more handle.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevex.mp3cutter.ringtonemaker.R;
import com.meldevex.mp3cutter.ringtonemaker.model.ContactModel;

import java.util.List;

public class ContactAdapter extends me.yokeyword.indexablerv.d<ContactModel> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Set only by the callback passed in a(List), and null until that callback runs.
     */
    private List<me.yokeyword.indexablerv.b<ContactModel>> indexedContacts;
    private boolean editMode;
    /**
     * Adapter position of the chosen row, or -1. The same number indexes indexedContacts, so a
     * contact comes back only when it lies inside that list too.
     */
    private int selectedPosition = -1;

    public ContactAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void a(List<ContactModel> entries) {
        // Passes the entries on with a callback that stores the list it receives, which
        // getSelectedContact later indexes.
        a(entries, new me.yokeyword.indexablerv.d.a<ContactModel>() {
            @Override
            public void a(List<me.yokeyword.indexablerv.b<ContactModel>> indexedList) {
                indexedContacts = indexedList;
            }
        });
    }

    @Override
    public void a(final me.yokeyword.indexablerv.d.b<ContactModel> listener) {
        // The caller's listener may be null. The selection is always recorded first, then the
        // caller gets the same four arguments.
        super.a(new me.yokeyword.indexablerv.d.b<ContactModel>() {
            @Override
            public void a(View v, int originalPosition, int adapterPosition, ContactModel item) {
                selectPosition(adapterPosition);
                if (listener != null) {
                    listener.a(v, originalPosition, adapterPosition, item);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder a(ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_index_contact, parent, false);
        return new IndexViewHolder(view);
    }

    @Override
    public void a(RecyclerView.ViewHolder holder, String title) {
        IndexViewHolder indexHolder = (IndexViewHolder) holder;
        indexHolder.indexView.setText(title);
    }

    @Override
    public RecyclerView.ViewHolder b(ViewGroup parent) {
        final View view = inflater.inflate(R.layout.simple_contact_item, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void a(final RecyclerView.ViewHolder holder, final ContactModel model) {
        if (model == null) {
            return;
        }
        // This bind-time position sets the radio state. The click handler reads the position
        // again, so it gets the row's current one.
        final int position = holder.getAdapterPosition();
        final ContactViewHolder contactHolder = (ContactViewHolder) holder;
        bindContact(contactHolder, model, position);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition();
                switch (v.getId()) {
                    case R.id.img_more_handle:
                        // Records the selection without selectPosition, so b() is not called, then
                        // passes the contact read back from indexedContacts, which may be null.
                        selectedPosition = position;
                        onItemAction(v, getSelectedContact(), position);
                        break;
                    case R.id.radio_button:
                        selectPosition(position);
                        break;
                }
            }
        };
        contactHolder.moreHandle.setOnClickListener(listener);
        contactHolder.radioButton.setOnClickListener(listener);
    }

    private void bindContact(final ContactViewHolder holder, ContactModel model, int position) {
        // A photo is drawn as a smoothed circle; without one the row shows a vector placeholder.
        if (model.getPhoto() != null) {
            android.support.v4.graphics.drawable.RoundedBitmapDrawable dr =
                    android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(
                    context.getResources(), model.getPhoto());
            dr.setAntiAlias(true);
            dr.setDither(true);
            dr.setFilterBitmap(true);
            dr.setCircular(true);
            holder.cover.setImageDrawable(dr);
        } else {
            holder.cover.setImageResource(R.drawable.ic_vector_contact_layer);
        }
        holder.title.setText(model.getName());
        // An empty hint is hidden, and a non-empty one is made visible again so a recycled row
        // does not stay hidden.
        if (StringUtils.isEmpty(model.getHint())) {
            holder.hint.setVisibility(View.GONE);
        } else {
            holder.hint.setText(model.getHint());
            holder.hint.setVisibility(View.VISIBLE);
        }
        // Only the row whose bound position equals selectedPosition shows as checked.
        holder.radioButton.setChecked(selectedPosition == position);
        holder.radioButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.moreHandle.setVisibility(editMode ? View.GONE : View.VISIBLE);
    }

    private void selectPosition(int position) {
        selectedPosition = position;
        b();
    }

    /**
     * Takes effect on each row's next bind; nothing is refreshed here.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Null when no list has arrived, when nothing is selected, when the position falls outside the
     * list, or when the entry there is null.
     */
    public ContactModel getSelectedContact() {
        if (indexedContacts != null && selectedPosition >= 0 && selectedPosition < indexedContacts.size()) {
            me.yokeyword.indexablerv.b<ContactModel> item = indexedContacts.get(selectedPosition);
            if (item != null) {
                return item.e();
            }
        }
        return null;
    }

    /**
     * Empty hook run when a more handle is tapped. The contact passed in may be null.
     */
    public void onItemAction(View view, ContactModel contact, int position) {

    }

    private static class ContactViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView title;
        private TextView hint;
        private View moreHandle;
        private CompoundButton radioButton;

        ContactViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.img_cover);
            title = itemView.findViewById(R.id.text_title);
            hint = itemView.findViewById(R.id.text_hint);
            moreHandle = itemView.findViewById(R.id.img_more_handle);
            radioButton = itemView.findViewById(R.id.radio_button);
        }
    }

    private class IndexViewHolder extends RecyclerView.ViewHolder {
        TextView indexView;

        IndexViewHolder(View itemView) {
            super(itemView);
            indexView = itemView.findViewById(R.id.tv_index);
        }
    }
}
