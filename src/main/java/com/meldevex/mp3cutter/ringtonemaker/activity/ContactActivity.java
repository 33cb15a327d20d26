/*
 * Shows the device contacts in an indexed list and lets the user change each contact's ringtone
 * and photo, or, when launched with the "picker" extra, pick one contact and return its id and
 * name. Contacts load only after the contacts permissions are granted, and an explanatory dialog
 * is shown otherwise. A row's popup menu or tap starts a chain of child activities. Request code
 * 96 returns a ringtone choice, 97 returns a picked image, and 98 returns the cropped result.
 * Every result is applied in onActivityResult to the contact the adapter currently reports as
 * selected, and the adapter is then notified through its b() method.
 */
package com.meldevex.mp3cutter.ringtonemaker.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.meldevex.mp3cutter.ringtonemaker.R;
import com.meldevex.mp3cutter.ringtonemaker.model.ContactModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import me.yokeyword.indexablerv.IndexableLayout;
import me.yokeyword.indexablerv.d;

import unnamed.ActivityChecks;
import unnamed.BaseAdapter;
import unnamed.ContactAdapter;
import unnamed.ContactListener;
import unnamed.ContactRingtone;
import unnamed.ContactRingtoneLoader;
import unnamed.NumberUtils;
import unnamed.PermissionUtils;
import unnamed.StringUtils;
import unnamed.ToastUtils;

/**
 * Receives clicks from the toolbar buttons, from adapter items and from the indexed layout, whose
 * callback a simply forwards to onItemClick.
 */
public class ContactActivity extends PermissionActivity implements View.OnClickListener,
        BaseAdapter.OnItemClickListener, d.b<ContactModel> {

    private ContactAdapter adapter;
    private View emptyView;
    /**
     * True only when the starting intent carries "picker" set to true; it then shows the done
     * button and makes row taps leave the ringtone screen closed.
     */
    private boolean isPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTransparentStatusBar();
        setContentView(R.layout.activity_my_contact);
        Intent intent = getIntent();
        isPicker = intent != null && intent.getBooleanExtra("picker",
                false);
        emptyView = findViewById(R.id.text_no_item_view);
        findViewById(R.id.img_back).setOnClickListener(this);
        View doneButton = findViewById(R.id.img_done);
        doneButton.setVisibility(isPicker ? View.VISIBLE : View.GONE);
        doneButton.setOnClickListener(this);
        // The anonymous adapter subclass builds each row's action menu. The menu is shown only for
        // a non-null contact.
        adapter = new ContactAdapter(this) {
            @Override
            public void onItemAction(View v, final ContactModel contact,
                                     final int position) {
                if (contact != null) {
                    PopupMenu popupMenu = new PopupMenu(ContactActivity.this, v);
                    popupMenu.inflate(R.menu.menu_contact_handle);
                    Menu menu = popupMenu.getMenu();
                    MenuItem addItem = menu.findItem(R.id.action_add);
                    MenuItem editItem = menu.findItem(R.id.action_edit);
                    MenuItem deleteItem = menu.findItem(R.id.action_delete);
                    Bitmap bitmap = contact.getPhoto();
                    // Add is offered only when the contact has no photo, and edit and delete only
                    // when it has one. Add and edit both lead to the same picker.
                    addItem.setVisible(bitmap == null);
                    editItem.setVisible(bitmap != null);
                    deleteItem.setVisible(bitmap != null);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_add:
                                case R.id.action_edit:
                                    openMediaPicker();
                                    break;
                                case R.id.action_set_ringtone:
                                    // Setting a ringtone from the menu reuses the row-tap path, so
                                    // picker mode blocks it here too.
                                    ContactActivity.this.onItemClick(v, position);
                                    break;
                                case R.id.action_delete:
                                    showDeleteDialog();
                                    break;
                            }
                            // Returning false leaves the click unconsumed. The chosen action has
                            // already started.
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            }
        };
        // Edit mode follows picker mode, so the adapter is told whether rows are being chosen
        // rather than edited.
        adapter.setEditMode(isPicker);
        adapter.a(this);
        IndexableLayout indexableLayout = findViewById(R.id.recycler_listView);
        indexableLayout.setLayoutManager(new LinearLayoutManager(this));
        indexableLayout.setCompareMode(0);
        indexableLayout.setOverlayStyle_MaterialDesign(ContextCompat.getColor(this, R.color.colorPrimary));
        indexableLayout.setAdapter(adapter);
        // Contact loading waits on this permission flow; onPermissionGranted starts it, and
        // showPermissionDialog handles the refused case.
        requestStoragePermission();
        showBannerAd(R.id.parent_ad_view, adOptions, tinyAdListener);
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED to the caller, so backing out never looks like a
        // selection.
        finishWithResult(RESULT_CANCELED);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.img_done:
                // Done only works once a contact is selected. Without one, a toast asks for a
                // selection and the activity stays open.
                ContactModel model = adapter.getSelectedContact();
                if (model != null) {
                    Intent intent = new Intent();
                    long id = model.getId();
                    // Contacts with an id of zero or below still finish with RESULT_OK, but the
                    // result intent carries neither "_id" nor "_name".
                    if (id > 0) {
                        intent.putExtra("_id",
                                String.valueOf(id));
                        intent.putExtra("_name",
                                model.getName());
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.show(this, R.string.toast_select_contact);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, and so is any result that arrives while no contact is
        // selected.
        if (resultCode == RESULT_OK) {
            try {
                ContactModel model = adapter.getSelectedContact();
                if (model == null) {
                    return;
                }
                long contactId = model.getId();
                switch (requestCode) {
                    // Ringtone chosen for the contact
                    case 96: {
                        Uri newRingtoneUri = null;
                        String outputPath = null;
                        if (data != null) {
                            // A picked ringtone URI takes precedence. The output path is used only
                            // when no URI came back.
                            newRingtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                            outputPath = data.getStringExtra(MediaStore.EXTRA_OUTPUT);
                        }
                        if (newRingtoneUri != null) {
                            String name = ContactRingtone.getDisplayName(getContentResolver(), newRingtoneUri);
                            // The model and the list change only when the provider write reports
                            // success, so a failed write leaves the row showing the old ringtone.
                            if (ContactRingtone.setRingtoneUri(getContentResolver(), String.valueOf(contactId), newRingtoneUri)) {
                                model.setRingtoneUri(newRingtoneUri.toString());
                                model.setRingtoneName(name);
                                adapter.b();
                                ToastUtils.show(this,
                                        getString(R.string.toast_set_as_ringtone_contact, model.getName()));
                            }
                        } else if (!StringUtils.isEmpty(outputPath)) {
                            // A path starting with "/reset/" means the contact should return to
                            // the default ringtone, so both stored fields are cleared.
                            if (outputPath.startsWith("/reset/")) {
                                if (ContactRingtone.setDefaultRingtone(getContentResolver(), String.valueOf(contactId))) {
                                    model.setRingtoneUri(null);
                                    model.setRingtoneName(null);
                                    adapter.b();
                                    ToastUtils.show(this,
                                            getString(R.string.toast_set_as_restore_contact, model.getName()));
                                }
                            } else {
                                String[] info = ContactRingtone.queryAudioByPath(getContentResolver(), outputPath);
                                // The query must return exactly two entries. The first is appended
                                // to the audio content URI as the row id, and the second becomes
                                // the displayed ringtone name.
                                if (info != null && info.length == 2) {
                                    if (ContactRingtone.setRingtone(getContentResolver(), String.valueOf(contactId), info[0], outputPath)) {
                                        Uri uri = MediaStore.Audio.Media.getContentUriForPath(outputPath);
                                        model.setRingtoneUri(Uri.withAppendedPath(uri, info[0]).toString());
                                        model.setRingtoneName(info[1]);
                                        adapter.b();
                                        ToastUtils.show(this,
                                                getString(R.string.toast_set_as_ringtone_contact, model.getName()));
                                    }
                                }
                            }
                        }
                    }
                    break;
                    // Image picked, open it for cropping
                    case 97: {
                        ArrayList<String> pathList = null;
                        if (data != null) {
                            pathList = data.getStringArrayListExtra("output");
                        }
                        // Only the first returned path is cropped, which matches the picker being
                        // limited to one item.
                        if (pathList != null && !pathList.isEmpty()) {
                            String path = pathList.get(0);
                            startActivityForResult(new Intent(this,
                                    CropImageActivity.class).putExtra("path", path), 98);
                        }
                    }
                    break;
                    // Cropped image returned, store it as the contact photo
                    case 98: {
                        String cropPath = null;
                        if (data != null) {
                            cropPath = data.getStringExtra("path");
                        }
                        boolean success = false;
                        Bitmap croppedBitmap = null;
                        // A missing path from the crop screen counts as failure, because that
                        // screen returns RESULT_OK even when cropping fails.
                        if (!StringUtils.isEmpty(cropPath)) {
                            croppedBitmap = decodeScaledBitmap(cropPath);
                            if (croppedBitmap != null) {
                                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                                // The photo is stored as JPEG at quality 90. The bitmap goes into
                                // the model only after the provider accepts these bytes.
                                croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                                byte[] bytes = outputStream.toByteArray();
                                if (bytes != null) {
                                    success = ContactRingtone.setContactPhoto(getContentResolver(),
                                            contactId, bytes);
                                }
                            }
                        }
                        if (success) {
                            model.setPhoto(croppedBitmap);
                            adapter.b();
                        }
                    }
                    break;
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Reads the image size first without decoding pixels, then decodes once with a sample size
     * that fits the screen's shorter side. For a 3000x2000 image on a 1080x2340 screen, idealSize
     * is 1080, the ratios are 2 and 1, and inSampleSize becomes 3.
     */
    private Bitmap decodeScaledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        final int width = options.outWidth;
        final int height = options.outHeight;
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        if (display != null) {
            display.getRealSize(size);
        } else {
            // Without a display, a 720 square stands in for the screen size, so idealSize becomes
            // 720.
            size.set(720, 720);
        }
        int idealSize = Math.min(size.x, size.y);
        if (width > idealSize || height > idealSize) {
            final int widthRatio = width / idealSize;
            final int heightRatio = height / idealSize;
            // Adding 1 to the integer ratio keeps the sample size above the plain quotient. For
            // example, 1500 by 1080 gives a ratio of 1 and a sample size of 2.
            options.inSampleSize = Math.max(widthRatio, heightRatio) + 1;
        }
        options.inPurgeable = true;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    protected String[] getPermissions() {
        // Both reading and writing are needed, because ringtone and photo changes are written back
        // to the contacts provider.
        return new String[]{android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_CONTACTS};
    }

    @Override
    protected void onPermissionGranted() {
        ContactRingtoneLoader contactRingtoneLoader =
                new ContactRingtoneLoader(this, getSupportLoaderManager());
        // Loader id 2 runs the contact query through the support loader manager. The listener
        // ignores results that arrive while the activity is finishing.
        contactRingtoneLoader.startLoading(2, null, new ContactListener() {
            @Override
            public void onContactsLoaded(ArrayList<ContactModel> contactList) {
                if (!ActivityChecks.isFinishing(ContactActivity.this)) {
                    int contactNum = contactList != null ? contactList.size() : 0;
                    // A null or empty list shows the empty view in place of the contacts. The view
                    // is only ever made visible here.
                    if (contactNum <= 0 || adapter == null) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        adapter.a(contactList);
                    }
                }
            }
        });
    }

    @Override
    protected void showPermissionDialog() {
        // While the system can still ask (not asked yet, or a rationale is due), OK asks for the
        // permissions. Otherwise OK opens the app's details settings screen instead.
        final boolean canRequest = PermissionUtils.canRequestPermissions(this, getPermissions());
        View view = getLayoutInflater().inflate(R.layout.dialog_layout_permission_contact_view,
                null, false);
        TextView titleText = view.findViewById(R.id.text_title);
        View hintView = view.findViewById(R.id.text_hint);
        View closeButton = view.findViewById(R.id.img_close);
        TextView okButton = view.findViewById(R.id.btn_ok);
        titleText.setText(getMessageResId());
        // The hint appears only when the system will no longer ask, and it explains why OK leads
        // to the settings screen.
        hintView.setVisibility(canRequest ? View.GONE : View.VISIBLE);
        okButton.setText(canRequest ? R.string.dialog_button_allow :
                R.string.mp_dialog_button_settings);
        final AlertDialog dialog = new AlertDialog.Builder(ContactActivity.this)
                .setView(view)
                .setCancelable(false)
                .create();
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close and OK share this listener, so either one dismisses the dialog. Only OK
                // goes on to request permissions or open settings.
                dialog.dismiss();
                if (v.getId() == R.id.btn_ok) {
                    if (canRequest) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Below API 23 nothing is requested, and the dialog simply closes.
                            ActivityCompat.requestPermissions(ContactActivity.this,
                                    getPermissions(), 6004);
                        }
                    } else {
                        try {
                            // Opens this app's own details page through a "package:" URI. A
                            // failure to start the page is swallowed.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + getPackageName()));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        };
        closeButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        dialog.show();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Row taps open the ringtone chooser only outside picker mode. In picker mode a tap only
        // selects the row.
        if (!isPicker) {
            ContactModel model = adapter.getSelectedContact();
            if (model != null) {
                int segment = -1;
                String ringtoneUri = model.getRingtoneUri();
                if (!StringUtils.isEmpty(ringtoneUri)) {
                    // The number after the last "/" of the stored URI is passed as the current
                    // selection. A URI ending in "/media/42" gives 42, while a missing slash, a
                    // slash at the start or a non-numeric tail gives -1.
                    int index = ringtoneUri.lastIndexOf("/");
                    if (index > 0) {
                        String segmentString = ringtoneUri.substring(index + 1);
                        segment = NumberUtils.parseInt(segmentString, -1);
                    }
                }
                // The chooser's reply arrives in onActivityResult under request code 96.
                startActivityForResult(new Intent(this,
                        SingleChoiceMediaActivity.class).putExtra("segment", segment), 96);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    @Override
    public void a(View view, int section, int position, ContactModel model) {
        onItemClick(view, position);
    }

    @Override
    protected int getMessageResId() {
        return R.string.dialog_message_grant_permission_contact;
    }

    private void openMediaPicker() {
        com.android.libary.mediapicker.activity.MediaPicker.PhotoPickerBuilder mediaPickerBuilder =
                new com.android.libary.mediapicker.activity.MediaPicker.PhotoPickerBuilder();
        // Exactly one image can be chosen, and the result comes back under request code 97 as a
        // string list extra named "output".
        mediaPickerBuilder.setMaxCount(1)
                .setMultiSelect(true)
                .setOptionEnabled(false)
                .setPickerActivity(CustomMediaPickerActivity.class)
                .setOptionActivity(CustomOptionPickerActivity.class)
                .start(ContactActivity.this, 97);
    }

    private void showDeleteDialog() {
        // The contact is captured when the dialog opens, so the delete applies to it even if the
        // selection changes before the button is pressed.
        final ContactModel model = adapter.getSelectedContact();
        if (model != null) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.text_menu_delete_photo) + "?")
                    .setMessage(getString(R.string.dialog_message_remove_contact_photo, model.getName()))
                    .setNegativeButton(R.string.dialog_button_exit, null)
                    .setPositiveButton(R.string.dialog_button_delete,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // The photo is dropped from the model and list only after
                                        // the provider reports that it was cleared. Errors are
                                        // swallowed.
                                        if (ContactRingtone.clearContactPhoto(
                                                getContentResolver(), model.getId())) {
                                            model.setPhoto(null);
                                            adapter.b();
                                        }
                                    } catch (Throwable ignored) {
                                    }
                                }
                            })
                    .show();
        }
    }
}
