/*
 * Every operation first turns the uri into a table name, creating that table with only an _id
 * column if it is new. It then adds any columns that the values or projection name, and narrows
 * the selection to one row when the uri ends in a number. All rows live in one in-memory SQLite
 * database owned by the provider instance, so data lasts as long as the provider that install
 * registered. A uri that was never written reads as an empty table rather than an error.
 */
package com.meldevex.mp3cutter.ringtonemaker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * An in-memory provider standing in for the system's media and contacts providers in tests. Each
 * uri path is a table (content://media/external/audio/media -> audio_media), a trailing
 * number selects that row's _id, and columns appear as values use them.
 */
public class FakeProvider extends ContentProvider {
    /**
     * Created in onCreate with no path, so it lives only in memory; every other method needs
     * onCreate to have run first, which setupContentProvider does.
     */
    private SQLiteDatabase db;

    public static FakeProvider install(String authority) {
        return Robolectric.setupContentProvider(FakeProvider.class, authority);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    private String table(Uri uri) {
        List<String> segments = new ArrayList<>(uri.getPathSegments());
        if (!segments.isEmpty() && TextUtils.isDigitsOnly(segments.get(segments.size() - 1))) {
            segments.remove(segments.size() - 1);
        }
        // One store for all media volumes: Robolectric's storage lies outside /storage, so
        // MediaStore names the volume of its files "internal" where a device says "external".
        if ("media".equals(uri.getAuthority()) && !segments.isEmpty()) {
            segments.remove(0);
        }
        // Any character outside letters, digits and underscore becomes an underscore, since the
        // name is pasted into SQL unquoted.
        String table = TextUtils.join("_", segments).replaceAll("[^A-Za-z0-9_]", "_");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        return table;
    }

    private void addColumns(String table, Iterable<String> columns) {
        for (String column : columns) {
            try {
                // Columns get no declared type, so SQLite keeps each value with the type it was
                // given; a column that already exists makes ALTER throw, and that is swallowed.
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
            } catch (Exception alreadyThere) {
                // the column exists
            }
        }
    }

    private String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !TextUtils.isDigitsOnly(last)) {
            return selection;
        }
        // Parenthesising the caller's selection keeps an OR inside it from escaping the _id
        // condition; an empty or null selection gives the id condition alone.
        String byId = "_id = " + last;
        return TextUtils.isEmpty(selection) ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String table = table(uri);
        if (projection != null) {
            List<String> columns = new ArrayList<>();
            for (String column : projection) {
                // Only bare identifiers become columns; an expression or alias in a projection is
                // still passed to the query and must name columns that already exist.
                if (column.matches("[A-Za-z_][A-Za-z0-9_]*")) {
                    columns.add(column);
                }
            }
            addColumns(table, columns);
        }
        // A null projection reads every column the table has so far.
        return db.query(table, projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        addColumns(table, values.keySet());
        // The new row's _id is appended to the request uri, which callers can use to read that row
        // back.
        return ContentUris.withAppendedId(uri, db.insert(table, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String table = table(uri);
        addColumns(table, values.keySet());
        return db.update(table, values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
