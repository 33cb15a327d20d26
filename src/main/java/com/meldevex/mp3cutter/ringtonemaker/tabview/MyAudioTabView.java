/*
 * Loads the saved files once at construction from AudioDatabase and hands the same list to an
 * AudioAdapter that draws and plays them. The hosting MyConvertActivity drives this view through
 * pause, release, setShowMultiCheck, uncheckAll, shareSelected and deleteSelected, and the view
 * tells it the checked count back through enterMultiCheckMode and updateTitleCount. Those calls
 * back happen only when the view's context is a MyConvertActivity; in any other host the selection
 * still works but nobody hears about it. Deleting keeps four stores in step: the files on disk,
 * the database, the shown list and the checked set.
 */
package com.meldevex.mp3cutter.ringtonemaker.tabview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.android.libary.mediapicker.glide.ImageLoader;
import com.meldevex.mp3cutter.ringtonemaker.R;
import com.meldevex.mp3cutter.ringtonemaker.activity.CutterAudioActivity;
import com.meldevex.mp3cutter.ringtonemaker.activity.MyConvertActivity;
import com.meldevex.mp3cutter.ringtonemaker.model.AudioParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import unnamed.AbstractAudioAdapter;
import unnamed.AudioDatabase;
import unnamed.BaseAdapter;
import unnamed.ImageOptions;
import unnamed.ToastUtils;

/**
 * MyConvertActivity's tab: the saved files, newest first, played inline. A long press starts the
 * multi-check mode, whose checked files can be deleted or shared; a row's more button offers
 * cutting it again or sharing it.
 */
public class MyAudioTabView extends FrameLayout {
    /**
     * The same list object given to the adapter; delete edits it in place and then hands it back
     * to the adapter.
     */
    private final ArrayList<AudioParameters> audios;
    private final AudioAdapter adapter;
    /**
     * Shown only while the list is empty; it is refreshed at construction and after each delete.
     */
    private final View emptyView;

    public MyAudioTabView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_my_audio_tab, this, true);
        emptyView = findViewById(R.id.text_no_item_view);
        RecyclerView recyclerView = findViewById(R.id.recycler_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Read once; files saved later appear only when a new view is built.
        audios = AudioDatabase.getInstance(context).getSavedAudios();
        adapter = new AudioAdapter(context, audios);
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // The order matters: multi-check mode is switched on before the pressed row is
                // checked, so the count sent to the activity already includes that row.
                setShowMultiCheck(true);
                adapter.selectItem(position, true);
                if (getContext() instanceof MyConvertActivity) {
                    ((MyConvertActivity) getContext()).enterMultiCheckMode(getCountSelected());
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View view, int position) {
                // A row's child view can change the checks, so the activity's title count is
                // refreshed after each child click.
                reportCount();
            }
        });
        recyclerView.setAdapter(adapter);
        emptyView.setVisibility(audios.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void pause() {
        // Stops the current playback without clearing the adapter's playback state; release resets
        // it instead.
        adapter.stopPlaying();
    }

    public void release() {
        adapter.resetPlayback();
    }

    public void setShowMultiCheck(boolean show) {
        adapter.setMultiChoice(show);
        // Every row is rebound so each one shows or hides its check box at once.
        adapter.notifyDataSetChanged();
    }

    public int getCountSelected() {
        // The number of checked paths, not of checked rows; a path that is no longer listed still
        // counts until it is removed from the set.
        return adapter.getCheckedPaths().size();
    }

    public void uncheckAll() {
        adapter.clearChecked();
    }

    public void shareSelected() {
        // share returns quietly when nothing is checked.
        share(adapter.getCheckedPaths());
    }

    public void deleteSelected() {
        // A snapshot of the checked paths taken now; the dialog's delete works on it even though
        // delete later removes paths from the live checked set.
        final ArrayList<String> paths = new ArrayList<>(adapter.getCheckedPaths());
        if (paths.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.dialog_button_delete)
                .setMessage(getContext().getString(R.string.dialog_message_delete_selected, paths.size()))
                .setNegativeButton(R.string.mp_button_cancel, null)
                .setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete(paths);
                    }
                }).show();
    }

    /**
     * Files that could not be deleted keep their rows and entries.
     */
    private void delete(List<String> paths) {
        // Playback is reset before any file is removed from disk.
        adapter.resetPlayback();
        ArrayList<String> deleted = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            // A file already missing counts as deleted, so its database entry and row are still
            // cleared; a failed delete keeps both.
            if (!file.exists() || file.delete()) {
                deleted.add(path);
            }
        }
        // Only the paths that were actually gone are removed from the database.
        AudioDatabase.getInstance(getContext()).removeAudios(deleted);
        Iterator<AudioParameters> iterator = audios.iterator();
        while (iterator.hasNext()) {
            if (deleted.contains(iterator.next().getPath())) {
                iterator.remove();
            }
        }
        // Deleted paths leave the checked set, so the count reported next covers only files still
        // listed.
        adapter.getCheckedPaths().removeAll(deleted);
        // The list was edited in place, so it is handed back to the adapter to redraw the rows.
        adapter.setItems(audios, true);
        emptyView.setVisibility(audios.isEmpty() ? View.VISIBLE : View.GONE);
        reportCount();
    }

    private void share(List<String> paths) {
        if (paths.isEmpty()) {
            return;
        }
        try {
            // getUriForFile throws when a path lies outside the provider's configured folders; the
            // catch below then shows the error toast and nothing is shared.
            ArrayList<Uri> uris = new ArrayList<>();
            for (String path : paths) {
                uris.add(FileProvider.getUriForFile(getContext(), "com.meldevex.mp3cutter.ringtonemaker.provider", new File(path)));
            }
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("audio/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // Lets the chosen app read the content URIs without holding storage permission itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getContext().startActivity(Intent.createChooser(intent, getContext().getString(R.string.text_share_via)));
        } catch (Throwable e) {
            ToastUtils.show(getContext(), R.string.toast_error);
        }
    }

    private void reportCount() {
        if (getContext() instanceof MyConvertActivity) {
            ((MyConvertActivity) getContext()).updateTitleCount(getCountSelected());
        }
    }

    private void showMoreMenu(View anchor, final AudioParameters model) {
        PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
        // Item id 1 is cut and 2 is share; the listener treats every id other than 1 as share.
        popupMenu.getMenu().add(0, 1, 0, R.string.dialog_button_cut);
        popupMenu.getMenu().add(0, 2, 0, R.string.text_share);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    // The chosen file's path goes to the cutter as the "path" extra.
                    getContext().startActivity(new Intent(getContext(), CutterAudioActivity.class)
                            .putExtra("path", model.getPath()));
                } else {
                    share(Collections.singletonList(model.getPath()));
                }
                return true;
            }
        });
        popupMenu.show();
    }

    private class AudioAdapter extends AbstractAudioAdapter {
        /**
         * Every row image uses the music placeholder both while loading and when loading fails,
         * center-cropped.
         */
        AudioAdapter(Context context, ArrayList<AudioParameters> audios) {
            super(context, audios, ImageLoader.with(context), new ImageOptions()
                    .placeholder(R.drawable.mp_ic_placeholder_music)
                    .error(R.drawable.mp_ic_placeholder_music)
                    .centerCrop());
        }

        /**
         * The more button of a row.
         */
        @Override
        public void onItemClick(View view, AudioParameters model, int position) {
            // Shows the cut-or-share menu anchored on the pressed button.
            showMoreMenu(view, model);
        }

        /**
         * A row tap toggles its check in the multi-check mode; the count is told after it.
         */
        @Override
        public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
            // The base handling runs first so the check state is updated before the count is read.
            super.onItemClick(holder, view, position);
            if (isMultiChoice()) {
                reportCount();
            }
        }
    }
}
