/*
 * Stand-in for SQLCipher's cursor type (net.sqlcipher), whose served aar runs only on Android's
 * own native code: an android.database.Cursor, as the rows come from android.database.sqlite.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
