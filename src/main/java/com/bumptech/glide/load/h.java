package com.bumptech.glide.load;

import java.security.MessageDigest;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

/**
 * A collection of {@link g} options and their values. Equality, hash code and the
 * digest are all based on the stored values.
 */
public final class h implements Key {
    /**
     * Keyed by option, and option equality is by key string, so each key string holds at most one
     * value.
     */
    private final SimpleArrayMap<g<?>, Object> values = new ArrayMap<>();

    @Override
    public boolean equals(Object o) {
        if (o instanceof h) {
            h other = (h) o;
            return values.equals(other.values);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    /**
     * Copies all values of the given options into this one.
     *
     * @param options Options to copy values from.
     */
    public void a(h options) {
        // Values for options already present are overwritten by those in the argument.
        values.putAll(options.values);
    }

    /**
     * Stores a value for the given option.
     *
     * @param option     The option to set.
     * @param value      The value for the option.
     * @param <T>        An arbitrary type that is set by the given option.
     */
    public <T> h a(g<T> option, T value) {
        values.put(option, value);
        return this;
    }

    /**
     * Returns the value stored for the given option, or the option's default value.
     *
     * @param option The option to look up.
     * @param <T>        An arbitrary type that is accepted by the given option.
     */
    @SuppressWarnings("unchecked")
    public <T> T a(g<T> option) {
        // containsKey rather than a null check, so an explicitly stored null is returned instead
        // of the default.
        return (values.containsKey(option)) ? (T) values.get(option) : option.a();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest digest) {
        // Only stored values are digested; defaults never are. Each option's encoder decides what
        // it writes, and options with the no-op encoder add nothing.
        for (int i = 0; i < values.size(); i++) {
            g<?> key = values.keyAt(i);
            Object value = values.valueAt(i);
            updateDiskCacheKey(key, value, digest);
        }
    }

    @Override
    public String toString() {
        return "Options{" + "values=" + values + '}';
    }

    @SuppressWarnings("unchecked")
    private static <T> void updateDiskCacheKey(g<T> key, Object value, MessageDigest digest) {
        key.a((T) value, digest);
    }
}
