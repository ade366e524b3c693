/*
 * Fluent wrapper that fills one Bundle: each put method writes into the bundle created in the
 * constructor and returns this, so calls can be chained. getBundle hands back that same instance,
 * so puts made after it still change what the caller holds.
 */
package com.jalralin.baseutils.utils;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public final class BundleBuilder {
    private final Bundle bundle;

    public BundleBuilder() {
        bundle = new Bundle();
    }

    public static BundleBuilder create() {
        return new BundleBuilder();
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Returns a new Bundle built from the wrapped one, not a BundleBuilder.
     */
    @Override
    public Object clone() {
        return new Bundle(bundle);
    }

    public BundleBuilder putBoolean(@Nullable String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public BundleBuilder putInt(@Nullable String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public BundleBuilder putLong(@Nullable String key, long value) {
        bundle.putLong(key, value);
        return this;
    }

    public BundleBuilder putFloat(@Nullable String key, float value) {
        bundle.putFloat(key, value);
        return this;
    }

    public BundleBuilder putString(@Nullable String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public BundleBuilder putCharSequence(@Nullable String key, @Nullable CharSequence value) {
        bundle.putCharSequence(key, value);
        return this;
    }

    public BundleBuilder putParcelable(@Nullable String key, @Nullable Parcelable value) {
        bundle.putParcelable(key, value);
        return this;
    }

    @Override
    public synchronized String toString() {
        return bundle.toString();
    }
}
