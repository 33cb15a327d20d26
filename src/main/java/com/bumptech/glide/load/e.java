package com.bumptech.glide.load;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

/**
 * Static helpers that run a list of {@link ImageHeaderParser}s over image data.
 */
public final class e {

    /**
     * Upper bound on how far a parser may read past the mark before reset; 5 * 1024 * 1024 =
     * 5,242,880 bytes. Under the InputStream mark contract, reset may fail once more than this has
     * been read.
     */
    private static final int MARK_LIMIT = 5 * 1024 * 1024 /* 5MB */;

    /**
     * Parses an input stream to get the image type.
     *
     * <p>The stream is wrapped, if needed, so that it can be reset after each
     * {@link ImageHeaderParser} has read from it.
     *
     * @param parsers A list of {@link ImageHeaderParser}s to use to parse the image
     * @param is     The {@link InputStream} to read the image type from.
     * @param byteArrayPool The pool to obtain a byte[] possible used to wrap the stream.
     * @return The image type we were able to determine from the stream.
     */
    public static ImageHeaderParser.ImageType a(List<ImageHeaderParser> parsers, InputStream is,
            ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        // Every parser must start at the same byte, which needs mark/reset. Streams without it are
        // wrapped in a buffer drawn from the pool.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Marked once before the loop, so each reset returns to this same start point.
        is.mark(MARK_LIMIT);
        int parsersSize = parsers.size();
        // Parsers run in list order and the first result other than UNKNOWN wins. An empty list
        // yields UNKNOWN.
        for (int i = 0; i < parsersSize; i++) {
            ImageHeaderParser parser = parsers.get(i);
            try {
                ImageHeaderParser.ImageType type = parser.getType(is);
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            } finally {
                // In finally, so the stream is rewound after a match, a miss or a thrown exception
                // alike. The caller always gets it back at the mark.
                is.reset();
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Parses a {@link java.nio.ByteBuffer} to get the image type.
     *
     * @param parsers The {@link ImageHeaderParser}s to use to parse the data.
     * @param buffer The data to parse.
     */
    public static ImageHeaderParser.ImageType a(List<ImageHeaderParser> parsers, ByteBuffer buffer)
            throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        // Unlike the stream variant, the buffer is not rewound between parsers here.
        int parsersSize = parsers.size();
        for (int i = 0; i < parsersSize; i++) {
            ImageHeaderParser parser = parsers.get(i);
            ImageHeaderParser.ImageType type = parser.getType(buffer);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Returns the orientation for the image.
     *
     * @param parsers The {@link ImageHeaderParser}s to use to parse the stream.
     * @param is The {@link java.io.InputStream} to parse the orientation data from.
     * @param byteArrayPool The pool to obtain a byte[] possible used to wrap the stream.
     *
     * @return The orientation for the image or -1 if no orientation is defined.
     */
    public static int b(List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool)
            throws IOException {
        if (is == null) {
            return -1;
        }
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        is.mark(MARK_LIMIT);
        int parsersSize = parsers.size();
        for (int i = 0; i < parsersSize; i++) {
            ImageHeaderParser parser = parsers.get(i);
            try {
                int orientation = parser.getOrientation(is, byteArrayPool);
                // -1 means no orientation was found, so the next parser is tried.
                if (orientation != -1) {
                    return orientation;
                }
            } finally {
                is.reset();
            }
        }
        return -1;
    }

}
