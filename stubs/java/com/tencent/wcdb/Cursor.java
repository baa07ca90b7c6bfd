/*
 * Stand-in for WCDB's com.tencent.wcdb.Cursor (com.tencent.wcdb:wcdb-android), whose real AAR
 * loads the native libwcdb.so and cannot run on the JVM/Robolectric. As in WCDB, it is the
 * android.database.Cursor interface under WCDB's name.
 */
package com.tencent.wcdb;

public interface Cursor extends android.database.Cursor {
}
