/*
 * A test ContentProvider that answers queries from an in-memory SQLite database. Tests seed rows
 * through the package-private insert helper. query turns the URI's path into a table name, with
 * phone_lookup handled as a lookup by number. insert, update and delete through the provider API
 * change nothing.
 */
package com.dormenex.caller.location;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

// The device's contacts and call log for the tests: an in-memory SQLite table for each path that
// the app queries (phone_lookup/NUMBER, data, data/emails, data/phones, contacts, calls).
public class FakeProvider extends ContentProvider {
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // create(null) makes an in-memory database that ends with the provider, so each registered
        // instance starts empty.
        db = SQLiteDatabase.create(null);
        // Untyped columns accept any value, as SQLite allows, so tests can pass strings or
        // numbers.
        db.execSQL("create table phone_lookup (_id integer, display_name, number)");
        db.execSQL("create table data (_id integer, contact_id integer, mimetype, account_type, data3)");
        db.execSQL("create table data_emails (contact_id integer, data1, data2)");
        db.execSQL("create table data_phones (display_name, data1)");
        db.execSQL("create table contacts (_id integer, display_name)");
        db.execSQL("create table calls (number, type integer, date integer, duration integer)");
        return true;
    }

    void insert(String table, Object... values) {
        // Builds one placeholder per value; three values give "values (?,?,?)". The values are
        // bound to the placeholders, and a wrong count fails in SQLite.
        db.execSQL("insert into " + table + " values (" + TextUtils.join(",", java.util.Collections.nCopies(values.length, "?")) + ")", values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // A phone_lookup URI carries the number as its second segment. That segment becomes a
        // number = ? filter, and the caller's selection and sort order are ignored.
        if (path.get(0).equals("phone_lookup")) {
            return db.query("phone_lookup", projection, "number = ?", new String[]{path.get(1)}, null, null, null);
        }
        // Other paths join their segments with underscores to name the table: data/emails reads
        // data_emails, and calls reads calls. Selection, arguments and sort order pass through
        // unchanged.
        return db.query(TextUtils.join("_", path), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes through a resolver are accepted and ignored; tests seed rows with insert(String,
     * Object...) instead.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
