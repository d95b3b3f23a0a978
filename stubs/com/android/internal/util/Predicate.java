package com.android.internal.util;

/**
 * Stand-in for Android's internal Predicate, removed from the platform in API 30: ACRA's IOUtils uses it.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
