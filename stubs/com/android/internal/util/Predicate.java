// Stand-in for com.android.internal.util.Predicate, which Fresco 1.3.0's image pipeline uses and
// which Android SDK 35's framework no longer has.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
