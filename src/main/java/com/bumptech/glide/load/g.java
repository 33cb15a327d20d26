package com.bumptech.glide.load;

import java.security.MessageDigest;

import com.bumptech.glide.util.Preconditions;

/**
 * A keyed option with an optional default value and an encoder that writes the
 * option into a digest.
 *
 * @param <T> The type of the value held by this option.
 */
public final class g<T> {
    /**
     * Shared encoder for options created without one. It writes nothing, so such options leave a
     * digest unchanged.
     */
    private static final a<Object> a = new a<Object>() {
        @Override
        public void a(byte[] keyBytes, Object value, MessageDigest messageDigest) {
            // Do nothing.
        }
    };

    private final T b;
    private final String d;
    private final a<T> c;

    /**
     * Lazily cached key bytes. Two threads may both compute them, but they produce equal arrays,
     * and volatile publishes whichever write lands.
     */
    private volatile byte[] e;

    public static <T> g<T> a(String key) {
        return new g<>(key, null /*defaultValue*/, g.<T>c());
    }

    public static <T> g<T> a(String key, T defaultValue) {
        return new g<>(key, defaultValue, g.<T>c());
    }

    public static <T> g<T> a(String key, T defaultValue, g.a<T> encoder) {
        return new g<>(key, defaultValue, encoder);
    }

    private g(String key, T defaultValue, g.a<T> encoder) {
        this.d = Preconditions.checkNotNull(key);
        this.b = defaultValue;
        this.c = Preconditions.checkNotNull(encoder);
    }

    public T a() {
        return this.b;
    }

    @SuppressWarnings("unchecked")
    public void a(T value, MessageDigest md) {
        this.c.a(this.b(), value, md);
    }

    private byte[] b() {
        if (this.e == null) {
            this.e = this.d.getBytes(Key.CHARSET);
        }

        return this.e;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the key string alone. The default value and encoder are ignored, so two
        // options with one key are the same map key.
        if (o instanceof g) {
            g<?> other = (g) o;
            return this.d.equals(other.d);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.d.hashCode();
    }

    /**
     * The cast holds for any T because the shared no-op encoder never reads its value.
     */
    @SuppressWarnings("unchecked")
    private static <T> g.a<T> c() {
        return (g.a<T>) a;
    }

    @Override
    public String toString() {
        return "Option{key='" + this.d + "'}";
    }

    /**
     * Writes the option's key bytes and value into a digest.
     */
    public interface a<T> {
        void a(byte[] keyBytes, T value, MessageDigest messageDigest);
    }
}
