/*
 * Exercises e, g and h against real images made by ffmpeg and against a parser that counts its
 * calls. The first test lines up a parser that reads bytes but cannot tell the type, Glide's own
 * parser, and a parser with a fixed answer. It then checks which result comes back and how often
 * each parser was asked, with streams that can and cannot mark. The second test builds options
 * with and without a custom encoder and checks equality, defaults, merging and the bytes written
 * into a digest.
 */
package com.meldevex.mp3cutter.ringtonemaker;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.e;
import com.bumptech.glide.load.g;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's own copies of Glide's header-parser helpers (e) and options (g, h).
 */
@RunWith(RobolectricTestRunner.class)
public class GlideLoadTest {
    /**
     * One pool shared by every call that takes an ArrayPool.
     */
    private static final ArrayPool POOL = new LruArrayPool();

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * A parser that reads into the stream, then gives a fixed answer; it counts its calls.
     */
    private static class FixedParser implements ImageHeaderParser {
        private final ImageType type;
        private final int orientation;
        /**
         * Counts calls to both getType methods and to getOrientation on a stream; getOrientation
         * on a buffer is not counted.
         */
        int calls;

        FixedParser(ImageType type, int orientation) {
            this.type = type;
            this.orientation = orientation;
        }

        @Override
        public ImageType getType(InputStream is) throws IOException {
            calls++;
            // Reading 8 bytes moves the stream on, so a caller that goes on to another parser has
            // to undo this read for that parser to see the header.
            is.read(new byte[8]);
            return type;
        }

        @Override
        public ImageType getType(ByteBuffer buffer) {
            calls++;
            return type;
        }

        @Override
        public int getOrientation(InputStream is, ArrayPool pool) throws IOException {
            calls++;
            is.read(new byte[8]);
            return orientation;
        }

        @Override
        public int getOrientation(ByteBuffer buffer, ArrayPool pool) {
            return orientation;
        }
    }

    private byte[] image(String name, String... args) throws Exception {
        File file = new File(temp.getRoot(), name);
        // Needs ffmpeg on the PATH; renders one 8x8 red frame, with extra args placed just before
        // the output file so they act as output options, and the file's extension picks the
        // format.
        List<String> command = new java.util.ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y",
                "-f", "lavfi", "-i", "color=c=red:s=8x8", "-frames:v", "1"));
        command.addAll(Arrays.asList(args));
        command.add(file.getPath());
        // A non-zero exit fails the test here instead of later on a missing or empty file.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return Files.readAllBytes(file.toPath());
    }

    /**
     * A stream that cannot mark, as a network or file stream.
     */
    private static InputStream unmarkable(byte[] data) {
        // Reports no mark support while still giving the same bytes, so the code under test has to
        // handle a stream it cannot mark.
        return new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override
            public boolean markSupported() {
                return false;
            }
        };
    }

    @Test
    public void parsersFindTypeAndOrientationInOrder() throws Exception {
        byte[] plain = image("plain.jpg");
        // an EXIF segment right after the JPEG start: one IFD entry, orientation (0x0112) = 6
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};
        // The spliced file is the plain JPEG's first two bytes, then the segment, then the rest of
        // the plain file, so it is exactly exif.length bytes longer.
        byte[] jpeg = new byte[plain.length + exif.length];
        System.arraycopy(plain, 0, jpeg, 0, 2);
        System.arraycopy(exif, 0, jpeg, 2, exif.length);
        System.arraycopy(plain, 2, jpeg, 2 + exif.length, plain.length - 2);
        byte[] png = image("plain.png", "-pix_fmt", "rgb24");

        // unsure reads bytes, then answers UNKNOWN and -1, so the lookup has to move on; last
        // would answer GIF and 3 if it were reached.
        FixedParser unsure = new FixedParser(ImageType.UNKNOWN, -1);
        FixedParser last = new FixedParser(ImageType.GIF, 3);
        List<ImageHeaderParser> parsers = Arrays.asList(unsure, new DefaultImageHeaderParser(), last);

        // the first parser's reads are undone, the first known answer wins
        assertEquals(ImageType.JPEG, e.a(parsers, unmarkable(jpeg), POOL));
        // A fresh unmarkable stream, since the first one has already been read.
        assertEquals(6, e.b(parsers, unmarkable(jpeg), POOL));
        // Each of the two lookups asked unsure once before Glide's parser answered, giving 2, and
        // last was never reached, so it stays at 0.
        assertEquals(2, unsure.calls);
        assertEquals(0, last.calls);

        InputStream pngStream = new ByteArrayInputStream(png);
        assertEquals(ImageType.PNG, e.a(parsers, pngStream, POOL));
        // After the type lookup, the stream is back at its first byte.
        assertEquals(0x89, pngStream.read());
        // a PNG has no orientation for Glide's parser, so the next one answers
        assertEquals(3, e.b(parsers, new ByteArrayInputStream(png), POOL));
        // The buffer lookup gets only Glide's parser and last, leaving out the counting unsure.
        assertEquals(ImageType.PNG, e.a(parsers.subList(1, 3), ByteBuffer.wrap(png)));
    }

    @Test
    public void optionsCompareByValuesAndDigestThroughEncoders() throws Exception {
        // The encoder writes the key bytes, then only the low byte of the value, so an Integer of
        // 7 adds the single byte 7.
        g.a<Integer> writeByte = (key, value, digest) -> {
            digest.update(key);
            digest.update(value.byteValue());
        };
        // size has default 1 and the custom encoder, label only a key; the next assertion expects
        // two options with the same key and different defaults to be equal.
        g<Integer> size = g.a("size", 1, writeByte);
        g<String> label = g.a("label");
        assertEquals(size, g.a("size", 2));
        assertNotEquals(size, label);

        h options = new h().a(size, 7).a(label, "x");
        // The same two values are set in the reverse order, with size reached through a fresh
        // key-only option, so equality and hash have to go by key and value alone.
        h same = new h().a(label, "x").a(g.<Integer>a("size"), 7);
        assertEquals(options, same);
        assertEquals(options.hashCode(), same.hashCode());
        assertNotEquals(options, new h().a(size, 8).a(label, "x"));

        // Unset, the default 1 comes back; an explicit null is kept and returned instead of the
        // default.
        assertEquals(Integer.valueOf(1), new h().a(size));
        assertNull(new h().a(size, null).a(size));
        h merged = new h().a(size, 3);
        // Merging options into a set that holds size 3 leaves 7, so merged-in values replace
        // existing ones.
        merged.a(options);
        assertEquals(Integer.valueOf(7), merged.a(size));

        // only the size option's encoder writes; the label's default encoder adds nothing
        MessageDigest actual = MessageDigest.getInstance("SHA-256");
        options.updateDiskCacheKey(actual);
        MessageDigest expected = MessageDigest.getInstance("SHA-256");
        // The expected bytes are the key in UTF-8 followed by the single value byte.
        expected.update("size".getBytes(UTF_8));
        expected.update((byte) 7);
        assertArrayEquals(expected.digest(), actual.digest());
    }
}
