package com.shopify.sample.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Small collection and argument helpers for the shop code.
 */
public final class Util {

    public interface Reducer<T, R> {
        R reduce(R accumulator, T item);
    }

    public interface Mapper<T, R> {
        R map(T item);
    }

    /**
     * Returns the reference, or throws NullPointerException with the message when it is null.
     */
    @NonNull
    public static <T> T checkNotNull(@Nullable T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    /**
     * Folds the items in order, starting from initial. A null or empty collection gives initial.
     */
    public static <T, R> R reduce(@Nullable Collection<T> items, @NonNull Reducer<T, R> reducer, R initial) {
        R accumulator = initial;
        if (items != null) {
            for (T item : items) {
                accumulator = reducer.reduce(accumulator, item);
            }
        }
        return accumulator;
    }

    /**
     * Maps each item in order. A null collection gives an empty list.
     */
    @NonNull
    public static <T, R> List<R> mapItems(@Nullable Collection<T> items, @NonNull Mapper<T, R> mapper) {
        List<R> result = new ArrayList<>(items != null ? items.size() : 0);
        if (items != null) {
            for (T item : items) {
                result.add(mapper.map(item));
            }
        }
        return result;
    }

    private Util() {}
}
