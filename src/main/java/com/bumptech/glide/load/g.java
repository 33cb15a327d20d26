/*
 * Describes one named option with a non-null key, an optional default and an encoder that writes a
 * value into a message digest. Instances come only from the three static factories. The two
 * shorter factories supply the shared no-op encoder, so options built through them add nothing to
 * a digest. Equality and hashing look at the key alone.
 */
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
     * One instance serves every type parameter through the unchecked cast in emptyEncoder, because
     * it ignores all of its arguments.
     */
    private static final a<Object> EMPTY_ENCODER = new a<Object>() {
        @Override
        public void a(byte[] keyBytes, Object value, MessageDigest messageDigest) {
            // Do nothing.
        }
    };

    private final T defaultValue;
    private final String key;
    private final a<T> encoder;

    /**
     * Encoded from the key on first use by getKeyBytes and reused afterwards; being volatile, an
     * array written by one thread is visible to others.
     */
    private volatile byte[] keyBytes;

    public static <T> g<T> a(String key) {
        return new g<>(key, null /*defaultValue*/, g.<T>emptyEncoder());
    }

    public static <T> g<T> a(String key, T defaultValue) {
        return new g<>(key, defaultValue, g.<T>emptyEncoder());
    }

    public static <T> g<T> a(String key, T defaultValue, g.a<T> encoder) {
        return new g<>(key, defaultValue, encoder);
    }

    private g(String key, T defaultValue, g.a<T> encoder) {
        this.key = Preconditions.checkNotNull(key);
        this.defaultValue = defaultValue;
        this.encoder = Preconditions.checkNotNull(encoder);
    }

    public T a() {
        return this.defaultValue;
    }

    @SuppressWarnings("unchecked")
    public void a(T value, MessageDigest md) {
        this.encoder.a(this.getKeyBytes(), value, md);
    }

    private byte[] getKeyBytes() {
        if (this.keyBytes == null) {
            this.keyBytes = this.key.getBytes(Key.CHARSET);
        }

        return this.keyBytes;
    }

    /**
     * Options with the same key are equal even when their defaults or encoders differ, so they
     * take one slot in a map keyed by options.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof g) {
            g<?> other = (g) o;
            return this.key.equals(other.key);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @SuppressWarnings("unchecked")
    private static <T> g.a<T> emptyEncoder() {
        return (g.a<T>) EMPTY_ENCODER;
    }

    @Override
    public String toString() {
        return "Option{key='" + this.key + "'}";
    }

    /**
     * Writes the option's key bytes and value into a digest.
     */
    public interface a<T> {
        void a(byte[] keyBytes, T value, MessageDigest messageDigest);
    }
}
