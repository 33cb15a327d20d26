/*
 * Browses external storage one folder at a time, starting at its root once storage can be read.
 * Each showFolder call sets the current folder and lists its visible folders and matching files.
 * Below the root it also puts the parent folder in the first row; the adapter's parent-row test
 * reads that same current folder. Tapping a folder, including the parent row, opens it in place,
 * and tapping a file ends the choice through MediaPicker.deliver. Back climbs one folder at a time
 * until the root.
 */
package com.android.libary.mediapicker.activity;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.libary.mediapicker.glide.ImageLoader;
import com.meldevex.mp3cutter.ringtonemaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.BaseAdapter;
import unnamed.FolderAdapter;

/**
 * Picks one file of the picker's kind by walking the folders of external storage; below the
 * root the first row ("...") goes up a folder.
 */
public class OptionPickerActivity extends PickerActivity implements BaseAdapter.OnItemClickListener, View.OnClickListener {
    private File root;
    private File current;
    private FolderAdapter adapter;
    private TextView titleView;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, R.layout.mp_activity_option_picker);
        adapter = new FolderAdapter(this, ImageLoader.with(getApplicationContext()), buildImageOptions(), type) {
            @Override
            public boolean hasParentEntry() {
                // The root itself, and the time before the first folder is shown, have no parent
                // row.
                return current != null && !current.equals(root);
            }
        };
        adapter.setOnItemClickListener(this);
        RecyclerView listView = findViewById(R.id.recycler_listView);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        titleView = findViewById(R.id.text_title);
        emptyView = findViewById(R.id.text_no_item_view);
        findViewById(R.id.img_back).setOnClickListener(this);

        root = Environment.getExternalStorageDirectory();
        requestStorage();
    }

    @Override
    void onStorageGranted() {
        showFolder(root);
    }

    /**
     * Ends the choice as MediaPickerActivity.onMediaSelected does.
     */
    protected void onFileSelected(File file) {
        MediaPicker.deliver(this, new ArrayList<>(Collections.singletonList(file.getPath())));
    }

    /**
     * Folders first, then the files of the picker's kind, each by name; hidden ones are left out.
     */
    private void showFolder(File folder) {
        // Set first, because hasParentEntry below reads it.
        current = folder;
        ArrayList<File> files = new ArrayList<>();
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                // Folders are kept even when they hold no matching files.
                if (!child.isHidden() && (child.isDirectory() || MediaPicker.isOfType(child, type))) {
                    files.add(child);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Example: folder "b" and files "A.mp3" and "a2.mp3" sort as b, A.mp3, a2.mp3:
                // folders first, then names compared ignoring case.
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        // Checked before the parent row is added, so a folder with no entries shows the empty text
        // under its parent row.
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        if (adapter.hasParentEntry()) {
            // Added after sorting so it stays the first row.
            files.add(0, folder.getParentFile());
        }
        adapter.setItems(files, true);
        // The root gets a fixed title instead of its folder name.
        titleView.setText(folder.equals(root) ? getString(R.string.mp_title_storage) : folder.getName());
    }

    @Override
    public void onItemClick(View view, int position) {
        File file = adapter.getItem(position);
        if (file == null) {
            return;
        }
        if (file.isDirectory()) {
            // the parent entry is a folder too
            showFolder(file);
        } else {
            onFileSelected(file);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Below the root, back opens the parent folder; at the root it leaves the screen.
        if (adapter.hasParentEntry()) {
            showFolder(current.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
