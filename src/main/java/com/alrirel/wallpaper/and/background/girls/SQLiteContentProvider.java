/*
 * Abstract content provider base holding a per-thread Boolean transaction flag.
 */
package com.alrirel.wallpaper.and.background.girls;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {
  private final ThreadLocal<Boolean> transactionFlag = new ThreadLocal<Boolean>();
}
