/*
 * Queries the media store through a CursorLoader registered as LOADER_ID and turns each delivered
 * cursor into directories handed to the callback. Rows arrive newest first, so each bucket's cover
 * (its first added photo) is its newest picture. Buckets are listed in the order of their newest
 * picture. Each picture with a path appears twice: once in its own bucket and once in the leading
 * all-pictures directory.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.utils;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * Loads the pictures of the media store, newest first, grouped by folder; the first directory
 * holds all pictures. Runs as loader 0 of the activity, so forceLoad() of that loader reloads
 * (e.g. after a camera shot). Args: "SHOW_GIF" also lists GIF pictures.
 */
public final class ImageDirectoryLoader {

    public static final int LOADER_ID = 0;
    private static final String ALL_ID = "ALL";

    public interface DirectoryCallback {
        void onLoaded(List<cn.valririo.www.android_phone_pos.activity.setting.picker.entity.ImageDirectory> directories);
    }

    private ImageDirectoryLoader() {
    }

    public static void load(final FragmentActivity activity, Bundle args, final DirectoryCallback callback) {
        // Read once here and captured by the callbacks; when loader 0 already exists, initLoader
        // reuses it without calling onCreateLoader, so a different SHOW_GIF in a later call does
        // not change the query.
        final boolean showGif = args != null && args.getBoolean("SHOW_GIF", false);
        LoaderManager.getInstance(activity).initLoader(LOADER_ID, args, new LoaderManager.LoaderCallbacks<Cursor>() {
            @NonNull
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
                // One placeholder per MIME type, joined by "or"; the placeholder count (3, or 4
                // with GIF) must match the length of selectionArgs.
                String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
                    + MediaStore.Images.Media.MIME_TYPE + "=?" + (showGif ? " or " + MediaStore.Images.Media.MIME_TYPE + "=?" : "");
                String[] selectionArgs = showGif
                    ? new String[]{"image/jpeg", "image/png", "image/jpg", "image/gif"}
                    : new String[]{"image/jpeg", "image/png", "image/jpg"};
                return new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DATE_ADDED},
                    selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
            }

            @Override
            public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
                // Called on the first result and again on each reload; the cursor belongs to the
                // loader, so it is read here and not closed.
                callback.onLoaded(toDirectories(activity, data));
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Cursor> loader) {
            }
        });
    }

    private static List<cn.valririo.www.android_phone_pos.activity.setting.picker.entity.ImageDirectory> toDirectories(
        FragmentActivity activity, Cursor data) {
        // Created even for a null or empty cursor, so the result always holds at least this
        // directory.
        cn.valririo.www.android_phone_pos.activity.setting.picker.entity.ImageDirectory all =
            new cn.valririo.www.android_phone_pos.activity.setting.picker.entity.ImageDirectory(
                ALL_ID, activity.getString(R.string.photo_picker_all_image));
        // Keeps insertion order, so buckets come out in the order their first (newest) picture was
        // met.
        Map<String, cn.valririo.www.android_phone_pos.activity.setting.picker.entity.ImageDirectory> byBucket = new LinkedHashMap<>();
        if (data != null && data.moveToFirst()) {
            int idIndex = data.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int pathIndex = data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int bucketIndex = data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
            int nameIndex = data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            do {
                int imageId = data.getInt(idIndex);
                String path = data.getString(pathIndex);
                String bucketId = data.getString(bucketIndex);
                if (path == null) {
                    // Rows without a file path are skipped; inside a do-while, continue still goes
                    // on to moveToNext.
                    continue;
                }
                cn.valririo.www.android_phone_pos.activity.setting.picker.entity.ImageDirectory dir = byBucket.get(bucketId);
                if (dir == null) {
                    dir = new cn.valririo.www.android_phone_pos.activity.setting.picker.entity.ImageDirectory(
                        bucketId, data.getString(nameIndex));
                    byBucket.put(bucketId, dir);
                }
                // The same id and path go to both directories as separate ImageItem objects, which
                // are equal by path.
                dir.addPhoto(imageId, path);
                all.addPhoto(imageId, path);
            } while (data.moveToNext());
        }
        List<cn.valririo.www.android_phone_pos.activity.setting.picker.entity.ImageDirectory> result = new ArrayList<>();
        result.add(all);
        result.addAll(byBucket.values());
        return result;
    }
}
