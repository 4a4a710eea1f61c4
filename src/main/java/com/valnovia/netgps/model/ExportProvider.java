/*
 * Hands out a zipped copy of one of two app databases, chosen by the URI's last path segment. Each
 * openFile call rewrites the zip in the cache folder from the current database file and then opens
 * it read-only. query answers only the display name, getType always reports a zip, and insert,
 * delete and update return null or 0 without writing anything.
 */
package com.valnovia.netgps.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves content://com.valnovia.netgps.exportProvider/logs.db.zip and .../data.db.zip: each open
 * zips the database file of that name into the cache folder and hands the zip out read-only.
 */
public class ExportProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    private static String databaseName(Uri uri) throws FileNotFoundException {
        String name = uri.getLastPathSegment();
        if ("logs.db.zip".equals(name) || "data.db.zip".equals(name)) {
            // Strips the ".zip" suffix: "logs.db.zip" gives "logs.db".
            return name.substring(0, name.length() - 4);
        }
        // Any other name, including a null segment, counts as not found.
        throw new FileNotFoundException(String.valueOf(uri));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String name = databaseName(uri);
        // One zip path per database, so each open overwrites the zip of the previous open.
        File zip = new File(getContext().getCacheDir(), name + ".zip");
        try (FileInputStream in = new FileInputStream(getContext().getDatabasePath(name));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry inside the zip carries the bare database name.
            out.putNextEntry(new ZipEntry(name));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            out.closeEntry();
        } catch (IOException e) {
            // Any read or write failure, including a missing database file, is reported as
            // FileNotFoundException, the only checked exception openFile may throw.
            throw new FileNotFoundException(e.toString());
        }
        // Opened after the try block has closed both streams, so the zip on disk is complete.
        return ParcelFileDescriptor.open(zip, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Mail apps ask for the attachment's name.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
        // The name column holds the requested segment unchecked, so mail apps show it as the
        // attachment name.
        cursor.addRow(new Object[]{uri.getLastPathSegment()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "application/zip";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
