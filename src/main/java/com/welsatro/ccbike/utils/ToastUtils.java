/*
 * Declares an empty utility class with no members.
 */
package com.welsatro.ccbike.utils;

public class ToastUtils {
}
