/*
 * Reads the "output" path list from the launching intent and loads each file's audio parameters in
 * the background prepare step. It then lists the files in picked order. Tapping a row sends its
 * parameters to CutterAudioActivity, and the edited copy that comes back replaces that row. The
 * merge button checks whether every input shares one extension, asks for a name and folder through
 * showSaveDialog, and passes a single ConcatEntity to SaveActivity. loaded and items are kept
 * apart, so the adapter's list is only changed in onPrepared and later main-thread callbacks.
 */
package com.meldevex.mp3cutter.ringtonemaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.libary.mediapicker.activity.ActivityNavigator;
import com.android.libary.mediapicker.activity.MediaPicker;
import com.meldevex.mp3cutter.ringtonemaker.R;
import com.meldevex.mp3cutter.ringtonemaker.model.AudioParameters;
import com.meldevex.mp3cutter.ringtonemaker.model.ConcatEntity;
import com.meldevex.mp3cutter.ringtonemaker.model.IOParameters;

import java.io.File;
import java.util.ArrayList;

import unnamed.AudioDatabase;
import unnamed.AudioParametersReader;
import unnamed.BaseAdapter;
import unnamed.BaseListAdapter;
import unnamed.FileNameUtils;
import unnamed.FileUtils;
import unnamed.TimeFormatter;

/**
 * Merges the files the picker chose ("output"), in that order. A row opens the cutter to trim that
 * input; the merge button names the output and hands one ConcatEntity to SaveActivity.
 */
public class ConcatAudioActivity extends FFmpegActivity implements View.OnClickListener {
    /**
     * Request code for the cutter; its result only counts when editedPosition still points inside
     * items.
     */
    private static final int REQUEST_CUT = 1;

    /**
     * Filled off the main thread by onPrepare, shown by onPrepared.
     */
    private final ArrayList<AudioParameters> loaded = new ArrayList<>();
    private final ArrayList<AudioParameters> items = new ArrayList<>();
    private ConcatAdapter adapter;
    /**
     * Row last sent to the cutter. It is -1 until a row is tapped, and onActivityResult ignores a
     * result while it is out of range.
     */
    private int editedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> paths = getIntent() != null ? getIntent().getStringArrayListExtra("output") : null;
        // With no picked path there is nothing to merge, so the activity closes before any layout
        // is set.
        if (paths == null || paths.isEmpty()) {
            finish();
            return;
        }
        applyTransparentStatusBar();
        setContentView(R.layout.activity_concat_audio);
        RecyclerView recyclerView = findViewById(R.id.recycler_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ConcatAdapter();
        recyclerView.setAdapter(adapter);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.btn_process).setOnClickListener(this);
    }

    /**
     * Each input is read from its stored entry, or from the file, with the whole file selected.
     */
    @Override
    protected void onPrepare() {
        ArrayList<String> paths = getIntent() != null ? getIntent().getStringArrayListExtra("output") : null;
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            AudioParameters parameters = AudioDatabase.getInstance(this).findParameters(path);
            // A stored entry with no positive duration is treated as missing, and the file itself
            // is read instead.
            if (parameters == null || parameters.getDurationMs() <= 0) {
                parameters = AudioParametersReader.read(path, FileNameUtils.getExtension(path, ""));
            }
            // Files that cannot be read are dropped without notice, so the list can be shorter
            // than the picked paths.
            if (parameters != null) {
                // Any range held by the entry is reset so each input starts as the whole file: a
                // 30000 ms file gets start 0 and end 30000.
                parameters.setStartMs(0);
                parameters.setEndMs(parameters.getDurationMs());
                loaded.add(parameters);
            }
        }
    }

    @Override
    protected void onPrepared() {
        items.addAll(loaded);
        // If no input could be read, the activity closes instead of showing an empty list.
        if (items.isEmpty()) {
            finish();
        } else {
            adapter.setItems(items, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;

            case R.id.btn_process:
                merge();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_GO_HOME from any child goes to MediaPicker, whatever the request code.
        if (resultCode == ActivityNavigator.RESULT_GO_HOME) {
            MediaPicker.handleResult(this);
        } else if (requestCode == REQUEST_CUT && resultCode == RESULT_OK && data != null
                && editedPosition >= 0 && editedPosition < items.size()) {
            AudioParameters edited = data.getParcelableExtra("data");
            if (edited != null) {
                // The returned parameters replace the row in place, keeping the merge order, and
                // the whole list is rebound.
                items.set(editedPosition, edited);
                adapter.setItems(items, true);
            }
        }
    }

    /**
     * The cutter gets the row's parameters and gives them back edited under "data".
     */
    private void openCutter(int position) {
        editedPosition = position;
        Intent intent = new Intent(this, CutterAudioActivity.class);
        intent.putExtra("data", items.get(position));
        intent.putExtra("single_convert", false);
        startActivityForResult(intent, REQUEST_CUT);
    }

    /**
     * Inputs of one extension are joined by stream copy into that extension; mixed ones are
     * re-encoded into mp3.
     */
    private void merge() {
        if (items.isEmpty()) {
            return;
        }
        // The first input's extension is the reference. With "" as the fallback, a first path
        // without one makes useConcatList false below.
        String extension = FileNameUtils.getExtension(items.get(0).getPath(), "");
        boolean sameExtension = true;
        ArrayList<String> inputPaths = new ArrayList<>();
        for (AudioParameters item : items) {
            inputPaths.add(item.getPath());
            // The comparison ignores case, so a.MP3 and b.mp3 count as one extension.
            sameExtension &= extension.equalsIgnoreCase(FileNameUtils.getExtension(item.getPath(), ""));
        }
        // For a.m4a and b.M4A this is true, and the output is offered as m4a. For a.mp3 and b.wav
        // it is false, and the output is offered as mp3.
        final boolean useConcatList = sameExtension && !extension.isEmpty();
        showSaveDialog(R.string.text_merge_audio, R.string.dialog_button_merge,
                FileUtils.getDirectory(getApplicationContext(), "MyMP3Cutter/audio"),
                "Merge", useConcatList ? extension : "mp3", inputPaths,
                new EditorCallback() {
                    @Override
                    void onFileChosen(File file, String fileName) {
                        ConcatEntity entity = new ConcatEntity();
                        // items is copied into a new list typed as IOParameters, so later edits to
                        // the rows do not change which inputs this entity holds.
                        entity.setItems(new ArrayList<IOParameters>(items));
                        entity.setUseConcatList(useConcatList);
                        entity.setOutputPath(file.getPath());
                        // The chosen file name is stored as the task's queue id.
                        entity.setQueueId(fileName);
                        ArrayList<ConcatEntity> data = new ArrayList<>();
                        data.add(entity);
                        Intent intent = new Intent(ConcatAudioActivity.this, SaveActivity.class);
                        // SaveActivity receives the merge under "data_3" as a one-item list.
                        intent.putParcelableArrayListExtra("data_3", data);
                        startActivityForResult(intent, 1005);
                    }
                });
    }

    private class ConcatAdapter extends BaseListAdapter<AudioParameters> {
        ConcatAdapter() {
            super(ConcatAudioActivity.this);
        }

        @Override
        public BaseAdapter.BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            return new BaseAdapter.BaseViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.simple_concat_audio_item, parent, false));
        }

        @Override
        public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
            // The row shows the selected length (end minus start), not the file's full duration.
            AudioParameters item = getItem(position);
            ((TextView) holder.itemView.findViewById(R.id.text_name)).setText(item.getName());
            ((TextView) holder.itemView.findViewById(R.id.text_duration))
                    .setText(TimeFormatter.formatDurationTenths(item.getTrimmedDuration()));
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
            openCutter(position);
        }
    }
}
