/*
 * Lets Glide load AudioCoverModel. The factory builds this loader, and buildLoadData keys each
 * load by its model and hands a fetcher the path. The fetcher reads the picture embedded in the
 * media file and returns its bytes as a stream.
 */
package com.android.libary.mediapicker.glide;

import android.media.MediaMetadataRetriever;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Glide ModelLoader for AudioCoverModel: the embedded picture's bytes
 * (MediaMetadataRetriever.getEmbeddedPicture). A file without one fails the load, so Glide shows
 * the error or fallback drawable.
 */
public class AudioCoverLoader implements ModelLoader<AudioCoverModel, InputStream> {

    @Override
    public LoadData<InputStream> buildLoadData(AudioCoverModel model, int width, int height, Options options) {
        // The cache key relies on AudioCoverModel's equals, hashCode and text, so two models of
        // one path share a cached result.
        return new LoadData<>(new ObjectKey(model), new CoverFetcher(model.getPath()));
    }

    @Override
    public boolean handles(AudioCoverModel model) {
        // Every AudioCoverModel is accepted; the path is checked only when loading.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<AudioCoverModel, InputStream> {
        @Override
        public ModelLoader<AudioCoverModel, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new AudioCoverLoader();
        }

        @Override
        public void teardown() {
        }
    }

    private static class CoverFetcher implements DataFetcher<InputStream> {
        private final String path;

        CoverFetcher(String path) {
            this.path = path;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            // The whole picture is read into memory before Glide gets it.
            byte[] picture = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                picture = retriever.getEmbeddedPicture();
            } catch (Exception e) {
                // A path the retriever cannot open fails the load with that exception.
                callback.onLoadFailed(e);
                return;
            } finally {
                // Runs on both the failure return and the normal path, so the retriever is always
                // released; an exception from release is dropped so it cannot hide the load's
                // outcome.
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            if (picture == null) {
                callback.onLoadFailed(new FileNotFoundException("No embedded picture in " + path));
            } else {
                callback.onDataReady(new ByteArrayInputStream(picture));
            }
        }

        @Override
        public void cleanup() {
        }

        /**
         * There is nothing to cancel: loadData finishes all its work before it returns.
         */
        @Override
        public void cancel() {
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }
}
