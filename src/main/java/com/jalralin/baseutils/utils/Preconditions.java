package com.jalralin.baseutils.utils;

import androidx.annotation.NonNull;

public class Preconditions {

    /**
     * Ensures that {@code reference} is not null.
     *
     * @throws NullPointerException if {@code reference} is null
     * @return the non-null reference that was validated.
     */
    @NonNull
    public static <T> T requireNonNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
