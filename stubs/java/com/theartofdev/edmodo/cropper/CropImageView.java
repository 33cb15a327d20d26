// Small working replacement for the image cropper library com.theartofdev.edmodo.cropper (not
// served), written from the app's calls.
package com.theartofdev.edmodo.cropper;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shows an image with the largest centred crop window of the aspect ratio over it,
 * rotates it, and crops that window off the full-resolution image into a JPEG file.
 */
public class CropImageView extends View {

    /**
     * Only RECTANGLE exists here; the library's CropShape also has OVAL.
     */
    public enum CropShape {
        RECTANGLE
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        public boolean isSuccessful() {
            return uri != null;
        }

        /**
         * The written file, null when the crop failed.
         */
        public Uri b() {
            return uri;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One background thread at a time, ended when idle.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int aspectX = 1;
    private int aspectY = 1;
    private OnCropImageCompleteListener listener;
    private Uri imageUri;
    /**
     * The image as shown, decoded at about screen size.
     */
    private Bitmap bitmap;
    private int degrees;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setCropShape(CropShape cropShape) {
        // RECTANGLE, the only shape, is the one drawn and cropped.
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        invalidate();
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    public void setImageUriAsync(final Uri uri) {
        imageUri = uri;
        degrees = 0;
        final int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                try {
                    // Decodes without reading EXIF orientation, so a photo stored sideways shows
                    // sideways; the library's view applies the EXIF rotation when loading.
                    decoded = decode(uri, maxSide);
                } catch (IOException ignored) {
                }
                final Bitmap shown = decoded;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!executor.isShutdown() && uri.equals(imageUri)) {
                            bitmap = shown;
                            invalidate();
                        }
                    }
                });
            }
        });
    }

    /**
     * Rotates the image clockwise.
     */
    public void a(int degrees) {
        this.degrees = (this.degrees + degrees) % 360;
        invalidate();
    }

    /**
     * Crops the window off the full-resolution image, writes it as JPEG to output and reports the
     * result to the listener on the main thread.
     */
    public void a(final Uri output) {
        final Uri source = imageUri;
        final int rotation = degrees;
        final int ratioX = aspectX;
        final int ratioY = aspectY;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean written = false;
                try {
                    written = crop(source, rotation, ratioX, ratioY, output);
                } catch (Exception ignored) {
                }
                // A failure gives only a null uri, with the exception swallowed above, whereas the
                // library's CropResult also carries the error.
                final CropResult result = new CropResult(written ? output : null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!executor.isShutdown() && listener != null) {
                            listener.onCropImageComplete(CropImageView.this, result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Stops pending loads and crops; their results are dropped.
     */
    public void a() {
        executor.shutdownNow();
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        boolean turned = degrees % 180 != 0;
        float imageWidth = turned ? bitmap.getHeight() : bitmap.getWidth();
        float imageHeight = turned ? bitmap.getWidth() : bitmap.getHeight();
        float scale = Math.min(getWidth() / imageWidth, getHeight() / imageHeight);
        Matrix matrix = new Matrix();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postRotate(degrees);
        matrix.postScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        canvas.drawBitmap(bitmap, matrix, paint);
        // The window is always the largest centred one for the ratio; unlike the library's view,
        // touch cannot move or resize it. Example: a 400x300 image at 16:9 gets a 400x225 window,
        // 37.5 px from the top.
        RectF window = window(imageWidth * scale, imageHeight * scale, aspectX, aspectY);
        window.offset((getWidth() - imageWidth * scale) / 2, (getHeight() - imageHeight * scale) / 2);
        canvas.drawRect(window, framePaint);
    }

    /**
     * The largest window of ratioX:ratioY centred in width x height.
     */
    private static RectF window(float width, float height, int ratioX, int ratioY) {
        float windowWidth = Math.min(width, height * ratioX / ratioY);
        float windowHeight = windowWidth * ratioY / ratioX;
        float left = (width - windowWidth) / 2;
        float top = (height - windowHeight) / 2;
        return new RectF(left, top, left + windowWidth, top + windowHeight);
    }

    private boolean crop(Uri source, int rotation, int ratioX, int ratioY, Uri output)
            throws IOException {
        // Decoded at full size with no sample limit, so a large image is held whole in memory
        // while it is rotated and cropped.
        Bitmap image = decode(source, 0);
        if (image == null) {
            return false;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        Rect area = new Rect();
        window(image.getWidth(), image.getHeight(), ratioX, ratioY).round(area);
        Bitmap cropped = Bitmap.createBitmap(image, area.left, area.top, area.width(), area.height());
        OutputStream out = ContentResolver.SCHEME_FILE.equals(output.getScheme())
                ? new FileOutputStream(output.getPath())
                : getContext().getContentResolver().openOutputStream(output);
        try {
            return cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }

    /**
     * Decodes the image, halved while its longer side stays at least maxSide; 0 keeps it whole.
     */
    private Bitmap decode(Uri uri, int maxSide) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxSide > 0) {
            options.inJustDecodeBounds = true;
            read(uri, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide) {
                options.inSampleSize *= 2;
            }
        }
        return read(uri, options);
    }

    private Bitmap read(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
