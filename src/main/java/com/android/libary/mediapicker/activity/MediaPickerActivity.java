/*
 * Shows media of one kind from MediaStore, using a loader chosen by type. Audio appears in a list
 * and other kinds in a three-column grid, with an album list that the title toggles. Loading
 * starts only once storage can be read; the loader then calls onAlbumsLoaded, which fills the
 * album list and shows the first album. A tap, the done button, the camera entry or the option
 * picker each end in onMediaSelected, which hands the paths to MediaPicker.deliver. Results from
 * the camera, the option picker or the target activity are sorted out in onActivityResult.
 */
package com.android.libary.mediapicker.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.libary.mediapicker.glide.ImageLoader;
import com.meldevex.mp3cutter.ringtonemaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.Album;
import unnamed.AlbumAdapter;
import unnamed.AlbumsCallback;
import unnamed.AudioAdapter;
import unnamed.AudioLoader;
import unnamed.BaseAdapter;
import unnamed.CameraItem;
import unnamed.ImageOptions;
import unnamed.MediaItem;
import unnamed.MediaSelectAdapter;
import unnamed.PhotoAdapter;
import unnamed.PhotoLoader;
import unnamed.VideoAdapter;
import unnamed.VideoLoader;

/**
 * Lists the device's audio, videos or photos (MediaStore) by album. With single choice a tap
 * chooses; with multiple choice the rows get check boxes and the done button chooses.
 */
public class MediaPickerActivity extends PickerActivity implements BaseAdapter.OnItemClickListener,
        View.OnClickListener, AlbumsCallback {
    private MediaSelectAdapter adapter;
    private AlbumAdapter albumAdapter;
    private RecyclerView albumListView;
    private TextView titleView;
    private View emptyView;
    /**
     * The photo file handed to the camera; null when no camera app could be started.
     */
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, R.layout.mp_activity_media_picker);

        Intent intent = getIntent();
        ImageLoader imageLoader = ImageLoader.with(getApplicationContext());
        ImageOptions options = buildImageOptions();
        if (type == MediaPicker.TYPE_PHOTO) {
            adapter = new PhotoAdapter(this, imageLoader, options);
        } else if (type == MediaPicker.TYPE_VIDEO) {
            adapter = new VideoAdapter(this, imageLoader, options);
        } else {
            adapter = new AudioAdapter(this, imageLoader, options);
        }
        // Falls back to one item and single choice when the activity is started without the
        // builder's extras.
        adapter.setMaxSelection(intent.getIntExtra(MediaPicker.EXTRA_MAX_COUNT, 1));
        adapter.setSelectionMode(intent.getBooleanExtra(MediaPicker.EXTRA_MULTI_SELECT, false));
        adapter.setOnItemClickListener(this);

        RecyclerView listView = findViewById(R.id.recycler_listView);
        listView.setLayoutManager(type == MediaPicker.TYPE_AUDIO
                ? new LinearLayoutManager(this) : new GridLayoutManager(this, 3));
        listView.setAdapter(adapter);

        albumAdapter = new AlbumAdapter(this, imageLoader, options);
        albumAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Picking an album replaces the grid contents and closes the album list through
                // showAlbum.
                showAlbum(albumAdapter.getItem(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        albumListView = findViewById(R.id.mp_album_list);
        albumListView.setLayoutManager(new LinearLayoutManager(this));
        albumListView.setAdapter(albumAdapter);

        titleView = findViewById(R.id.text_title);
        titleView.setText(type == MediaPicker.TYPE_PHOTO ? R.string.mp_title_photo
                : type == MediaPicker.TYPE_VIDEO ? R.string.mp_title_video : R.string.mp_title_audio);
        titleView.setOnClickListener(this);
        emptyView = findViewById(R.id.text_no_item_view);
        findViewById(R.id.img_back).setOnClickListener(this);
        View doneButton = findViewById(R.id.img_done);
        // The done button exists only in multiple choice, where taps do not end the choice.
        doneButton.setVisibility(adapter.isSelectionMode() ? View.VISIBLE : View.GONE);
        doneButton.setOnClickListener(this);
        View optionButton = findViewById(R.id.mp_option);
        optionButton.setVisibility(intent.getBooleanExtra(MediaPicker.EXTRA_OPTION_ENABLED, false) ? View.VISIBLE : View.GONE);
        optionButton.setOnClickListener(this);
        // Called last, because the grant can be immediate and onStorageGranted then needs the
        // adapters and views set up above.
        requestStorage();
    }

    /**
     * Ends the choice: the target activity gets the paths, or they become this screen's result.
     */
    protected void onMediaSelected(ArrayList<String> paths, boolean createRingtoneAfterSave) {
        MediaPicker.deliver(this, paths);
    }

    @Override
    void onStorageGranted() {
        if (type == MediaPicker.TYPE_PHOTO) {
            // Each loader gets this activity as its AlbumsCallback, so onAlbumsLoaded receives the
            // albums.
            new PhotoLoader(this, getSupportLoaderManager()).load(type, null, this);
        } else if (type == MediaPicker.TYPE_VIDEO) {
            new VideoLoader(this, getSupportLoaderManager()).load(type, null, this);
        } else {
            new AudioLoader(this, getSupportLoaderManager()).load(type, null, this);
        }
    }

    @Override
    public void onAlbumsLoaded(ArrayList<Album> albums) {
        // Albums can arrive after the screen has begun to close; updating its views is skipped
        // then.
        if (isFinishing()) {
            return;
        }
        albumAdapter.setItems(albums, true);
        // Shows the first album; with no albums, null leaves only the camera entry for photos, or
        // an empty list otherwise.
        showAlbum(albums != null && !albums.isEmpty() ? albums.get(0) : null);
    }

    private void showAlbum(Album album) {
        ArrayList<MediaItem> items = new ArrayList<>();
        if (type == MediaPicker.TYPE_PHOTO) {
            // Photos always start with the camera entry, so for photos the list is never empty and
            // the empty view stays hidden.
            items.add(new CameraItem());
        }
        if (album != null) {
            items.addAll(album.getItems());
            // With no album the title keeps the type's title set in onCreate.
            titleView.setText(album.getName());
        }
        adapter.setItems(items, true);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        albumListView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(View view, int position) {
        MediaItem item = adapter.getItem(position);
        // The camera entry opens the camera in both modes. Any other item is delivered on its own
        // only in single choice; in multiple choice the done button ends the choice.
        if (item instanceof CameraItem) {
            openCamera();
        } else if (item != null && !adapter.isSelectionMode()) {
            onMediaSelected(new ArrayList<>(Collections.singletonList(item.getPath())), false);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            onBackPressed();
        } else if (id == R.id.text_title) {
            albumListView.setVisibility(albumListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.img_done) {
            // With nothing selected the done button does nothing.
            if (adapter.getSelectedCount() > 0) {
                onMediaSelected(new ArrayList<>(adapter.getSelectedPaths()), false);
            }
        } else if (id == R.id.mp_option) {
            Class<?> optionActivity = (Class<?>) getIntent().getSerializableExtra(MediaPicker.EXTRA_OPTION_ACTIVITY);
            // The option picker gets all of this screen's extras, including the type and any
            // target, so it can deliver in the same way.
            startActivityForResult(new Intent(this, optionActivity).putExtras(getIntent()), MediaPicker.REQUEST_OPTION);
        }
    }

    /**
     * The system camera writes the photo to a file of the picker's cache; that photo is the choice.
     */
    private void openCamera() {
        File dir = MediaPicker.getCameraDir(this);
        dir.mkdirs();
        // Named by the current time in milliseconds, so each capture gets a new file in the same
        // folder.
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // The FileProvider authority is the package name plus ".provider". The content URI, with
        // the write grant added on the intent, lets the camera app write into the private folder.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, MediaPicker.REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            // Cleared so that no later camera result can select a file that was never written.
            cameraFile = null;
        }
    }

    @Override
    public void onBackPressed() {
        // An open album list is closed first; only then does back leave the screen.
        if (albumListView.getVisibility() == View.VISIBLE) {
            albumListView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ActivityNavigator.RESULT_GO_HOME) {
            // The superclass has already sent this screen home.
            return;
        }
        // Only camera and option results are handled here; any other result, such as the target
        // activity's, leaves the picker open.
        if (requestCode == MediaPicker.REQUEST_CAMERA) {
            // The camera can return OK without writing; an empty or missing file has length 0 and
            // is ignored.
            if (resultCode == RESULT_OK && cameraFile != null && cameraFile.length() > 0) {
                onMediaSelected(new ArrayList<>(Collections.singletonList(cameraFile.getPath())), false);
            }
        } else if (requestCode == MediaPicker.REQUEST_OPTION && resultCode == RESULT_OK) {
            // the option picker ended a choice made for a request code: pass it on
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
