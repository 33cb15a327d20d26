/*
 * Single-choice audio picker: once storage permission is granted, the first album from AudioLoader
 * fills a list with an extra "reset" entry at the top, and the item whose id came in the "segment"
 * extra is scrolled to and played. Done returns the path of the item at the adapter's playing
 * position as MediaStore.EXTRA_OUTPUT. The more button opens the system ringtone picker and passes
 * its reply back unchanged. The adapter is paused and stopped along with the activity's lifecycle.
 */
package com.meldevex.mp3cutter.ringtonemaker.activity;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.libary.mediapicker.glide.ImageLoader;
import com.meldevex.mp3cutter.ringtonemaker.R;

import java.util.ArrayList;

import unnamed.BaseAdapter;
import unnamed.ActivityChecks;
import unnamed.Album;
import unnamed.MediaItem;
import unnamed.AudioLoader;
import unnamed.AlbumsCallback;
import unnamed.ImageOptions;
import unnamed.MediaPickerAdapter;

public class SingleChoiceMediaActivity extends PermissionActivity implements View.OnClickListener, BaseAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private View emptyView;
    private MediaPickerAdapter adapter;
    /**
     * Media id to select after loading, read from the "segment" int extra; -1, also used when
     * there is no intent, selects nothing.
     */
    private int preselectedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTransparentStatusBar();
        setContentView(R.layout.activity_media_picker);

        ImageLoader imageLoader = ImageLoader.with(this);

        ImageOptions options = new ImageOptions()
                .placeholder(R.drawable.mp_ic_placeholder_music)
                .error(R.drawable.mp_ic_placeholder_music)
                .fallback(R.drawable.mp_ic_placeholder_music)
                .centerCrop()
                .dontAnimate();

        Intent intent = getIntent();
        preselectedId = intent != null ? intent.getIntExtra("segment", -1) : -1;

        adapter = new MediaPickerAdapter(this, imageLoader, options);
        adapter.setOnItemClickListener(this);
        emptyView = findViewById(R.id.text_no_item_view);
        recyclerView = findViewById(R.id.recycler_listView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.img_done).setOnClickListener(this);
        findViewById(R.id.mp_more_pick).setOnClickListener(this);
        loadTinyAd(R.id.parent_ad_view, adOptions, tinyAdListener);

        // The list stays empty until onPermissionGranted runs the loader.
        requestStoragePermission();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null)
            adapter.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null)
            adapter.stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The system picker's reply is forwarded as-is, so a caller gets either this screen's
        // EXTRA_OUTPUT path or the picker's own result extras and must handle both.
        if (resultCode == RESULT_OK && requestCode == 6005) {
            try {
                setResult(RESULT_OK, data);
                finish();
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.img_done:
                if (adapter != null) {
                    // The selection is whatever the adapter is currently playing; if no item comes
                    // back, the screen stays open and no result is set.
                    MediaItem mediaItem = adapter.getItem(adapter.getPlayingPosition());
                    if (mediaItem != null) {
                        Intent data = new Intent();
                        data.putExtra(MediaStore.EXTRA_OUTPUT, mediaItem.getPath());
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
                break;
            case R.id.mp_more_pick:

                // The current default ringtone is passed as the existing choice so the picker
                // marks it, with silent and default rows offered too; code 6005 ties the reply to
                // onActivityResult.
                Uri currentRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentRingtoneUri);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                startActivityForResult(intent, 6005);
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    @Override
    protected void onPermissionGranted() {
        AudioLoader audioLoader = new AudioLoader(this, getSupportLoaderManager());
        audioLoader.load(80, null, new AlbumsCallback() {
            @Override
            public void onAlbumsLoaded(ArrayList<Album> albums) {
                // The load callback can arrive after the activity has begun finishing, and the
                // views are then left untouched.
                if (ActivityChecks.isFinishing(SingleChoiceMediaActivity.this))
                    return;

                // The empty view stays visible unless items were loaded
                int visibility = View.VISIBLE;
                if (adapter != null && albums != null && albums.size() > 0) {
                    // Only the first album is shown.
                    Album album = albums.get(0);

                    if (album != null) {
                        ArrayList<MediaItem> items = album.getItems();

                        if (items != null && items.size() > 0) {
                            String path = "/reset/" + getString(R.string.adv_default);
                            // The synthetic entry goes in at index 0 of the album's own list
                            // before that list reaches the adapter, so every loaded item sits one
                            // position later than it did in the album.
                            items.add(0, new MediaItem(Integer.MAX_VALUE, path));
                            adapter.setItems(items, true);

                            // index counts positions including the reset entry. Example:
                            // preselectedId matches the item at index 3, so the list scrolls to 2,
                            // leaving one row above it, and index 3 is played; a match at index 0
                            // plays without scrolling, and no match plays nothing.
                            int index = 0;
                            if (preselectedId > -1) {
                                for (MediaItem item : items) {
                                    if (item.getId() == preselectedId) {
                                        if (index - 1 >= 0)
                                            recyclerView.scrollToPosition(index - 1);
                                        adapter.play(index, item.getPath());
                                        break;
                                    }
                                    index++;
                                }
                            }
                            visibility = View.GONE;
                        }
                    }
                }

                emptyView.setVisibility(visibility);
            }
        });
    }
}
