/*
 * Lists the tasks SaveService still has queued and lets the user cancel any of them. Each onStart
 * registers with the default EventBus before asking SaveService for its pending tasks. The reply,
 * an ArrayList of QueuedItem, then reaches onQueuedItems on the main thread, and onStop
 * unregisters. Cancelling removes the row at once and sends SaveService a ServiceEvent that
 * carries only the task's output path.
 */
package com.meldevex.mp3cutter.ringtonemaker.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldevex.mp3cutter.ringtonemaker.R;
import com.meldevex.mp3cutter.ringtonemaker.model.AudioParameters;
import com.meldevex.mp3cutter.ringtonemaker.model.ConcatEntity;
import com.meldevex.mp3cutter.ringtonemaker.model.QueuedItem;
import com.meldevex.mp3cutter.ringtonemaker.model.ServiceEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import unnamed.BaseAdapter;
import unnamed.BaseListAdapter;

/**
 * The tasks still waiting in SaveService's queue. SaveService reports them when asked
 * (requestPendingEvents); a row's cancel button takes its task out of the queue.
 */
public class InProgressActivity extends SuperActivity implements View.OnClickListener {
    private final ArrayList<QueuedItem> items = new ArrayList<>();
    private QueueAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTransparentStatusBar();
        setContentView(R.layout.activity_in_progress);
        // Toggled in showItems, so it always matches whether items is empty after a refresh or a
        // cancel.
        emptyView = findViewById(R.id.text_no_item_view);
        RecyclerView recyclerView = findViewById(R.id.recycler_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new QueueAdapter();
        recyclerView.setAdapter(adapter);
        findViewById(R.id.img_back).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering comes before the request, because an EventBus post made while no subscriber
        // is registered is not delivered to this one later.
        EventBus.getDefault().register(this);
        SaveService.requestPendingEvents(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * SaveService's report of the queued tasks; it sends none while the queue is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueuedItems(ArrayList<QueuedItem> queuedItems) {
        // The list is replaced whole rather than merged, so tasks SaveService no longer reports
        // drop out of view.
        items.clear();
        items.addAll(queuedItems);
        showItems();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            onBackPressed();
        }
    }

    private void showItems() {
        adapter.setItems(items, true);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * A dequeue event names the task by its output path, as an audio task (type 1) or a merge
     * (type 3).
     */
    private void cancel(int position) {
        // The row leaves the local list before SaveService acts, so the screen updates at once.
        QueuedItem item = items.remove(position);
        ServiceEvent event = new ServiceEvent(false);
        // Any type other than 3 takes the audio branch, so only merges are sent as a ConcatEntity.
        if (item.getType() == 3) {
            ConcatEntity entity = new ConcatEntity();
            entity.setOutputPath(item.getOutputPath());
            ArrayList<ConcatEntity> concatList = new ArrayList<>();
            concatList.add(entity);
            event.setConcatList(concatList);
        } else {
            AudioParameters parameters = new AudioParameters();
            parameters.setOutputPath(item.getOutputPath());
            ArrayList<AudioParameters> audioList = new ArrayList<>();
            audioList.add(parameters);
            event.setAudioList(audioList);
        }
        // The cancel reaches SaveService through enqueueAudio, and the event names the task only
        // by the output path set above.
        SaveService.enqueueAudio(this, event);
        showItems();
    }

    private class QueueAdapter extends BaseListAdapter<QueuedItem> {
        QueueAdapter() {
            super(InProgressActivity.this);
        }

        @Override
        public BaseAdapter.BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            return new BaseAdapter.BaseViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.simple_queued_item, parent, false));
        }

        @Override
        public void onBindHolder(final RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.text_name)).setText(getItem(position).getQueueId());
            holder.itemView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not captured at bind, because earlier
                    // cancels shift the rows. NO_POSITION means the row is being removed or
                    // rebound, so the click is ignored.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        cancel(position);
                    }
                }
            });
        }
    }
}
