/*
 * Lets the user crop the image at the "path" extra to a square, rotate it, and return the saved
 * file's path to the caller. Without a path the activity closes before any layout is set. The crop
 * button writes the result to a fixed file, and the completion listener then finishes with
 * RESULT_OK. It adds the "path" extra only when cropping succeeded and produced a URI, so callers
 * must check for it. Back finishes with RESULT_CANCELED.
 */
package com.meldevex.mp3cutter.ringtonemaker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.meldevex.mp3cutter.ringtonemaker.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

import unnamed.FileUtils;
import unnamed.StringUtils;

public class CropImageActivity extends PermissionActivity implements View.OnClickListener {

    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String path = null;
        if (intent != null) {
            path = intent.getStringExtra("path");
        }
        // Finishing here leaves cropView unassigned, which is why onDestroy checks it for null.
        if (StringUtils.isEmpty(path)) {
            finish();
            return;
        }
        applyTransparentStatusBar();
        setContentView(R.layout.activity_crop_image);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.img_crop).setOnClickListener(this);
        findViewById(R.id.img_rotate).setOnClickListener(this);
        cropView = findViewById(R.id.cropImageView);
        cropView.setCropShape(CropImageView.CropShape.RECTANGLE);
        // A 1:1 ratio keeps the crop square, which suits a contact photo.
        cropView.setAspectRatio(1, 1);
        cropView.setImageUriAsync(Uri.fromFile(new File(path)));
        cropView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                Intent intent = new Intent();
                Uri uri = result.b();
                if (result.isSuccessful() && uri != null) {
                    intent.putExtra("path", uri.getPath());
                }
                // RESULT_OK is sent even on failure, so a missing "path" extra is the only failure
                // signal.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        showBannerAd(R.id.parent_ad_view, adOptions, tinyAdListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the case where onCreate returned before cropView was assigned.
        if (cropView != null) {
            cropView.a();
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult(RESULT_CANCELED);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.img_crop:
                try {
                    File outputDir = FileUtils.getOutputDir(this);
                    // Every crop writes to the same "cropped.jpg" in the output directory and
                    // replaces the previous one. Errors in preparing the file are swallowed, so
                    // the screen stays open.
                    File photoFile = new File(outputDir, "cropped.jpg");
                    Uri uri = Uri.fromFile(photoFile);
                    cropView.a(uri);
                } catch (Throwable ignored) {
                }
                break;
            case R.id.img_rotate:
                cropView.a(90);
                break;
        }
    }
}
