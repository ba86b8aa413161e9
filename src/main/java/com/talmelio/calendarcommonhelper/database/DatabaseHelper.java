/*
 * Wraps SQLiteOpenHelper so the database content comes from an SQL script in the assets rather
 * than from code. initialize opens the database through the superclass, which calls onCreate on
 * first use. When the stored version differs, it calls onUpgrade or onDowngrade instead, and both
 * drop every app table and run the script again. getReadableDatabase caches the open handle and
 * retries the open whenever the handle is missing or closed.
 */
package com.talmelio.calendarcommonhelper.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the app's read-only data database. The database is built from the SQL text file
 * assets/&lt;name&gt;.sql the first time, and built again from it whenever the version changes.
 * The file holds plain SQL statements, each ending with ';' at the end of a line.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private final Context context;
    private final String name;
    private SQLiteDatabase database;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // Keeps the application context, so holding the helper does not keep the calling screen
        // alive.
        this.context = context.getApplicationContext();
        this.name = name;
    }

    /**
     * Opens the database, building it first when needed. On failure the database stays null.
     */
    public void initialize() {
        try {
            // Calls super here because the override below calls initialize, and calling it in turn
            // would loop.
            database = super.getReadableDatabase();
        } catch (Exception e) {
            Log.e("DatabaseHelper", "cannot open " + name, e);
            database = null;
        }
    }

    /**
     * Returns null when the database could not be opened or built.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Reopens after the handle is closed elsewhere, and retries a failed open on every call.
        if (database == null || !database.isOpen()) initialize();
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String script;
        try {
            script = readAsset(name + ".sql");
        } catch (IOException e) {
            // The unchecked exception passes out of the superclass open into initialize's catch,
            // which leaves the database null.
            throw new IllegalStateException("missing asset " + name + ".sql", e);
        }
        // Splits only at a ';' followed by a line break, so semicolons elsewhere in a line stay
        // inside the statement. Blank pieces, such as the one after the last statement, are
        // skipped.
        for (String statement : script.split(";\\s*\\n")) {
            if (statement.trim().length() > 0) db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        rebuild(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        rebuild(db);
    }

    private void rebuild(SQLiteDatabase db) {
        List<String> tables = new ArrayList<>();
        // Lists only the app's own tables, leaving out SQLite's internal sqlite_ tables and
        // Android's android_metadata.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type=? AND name NOT LIKE ? AND name<>?",
                new String[]{"table", "sqlite_%", "android_metadata"});
        while (cursor.moveToNext()) tables.add(cursor.getString(0));
        cursor.close();
        // Quotes each name and doubles any double quote inside it, so unusual table names still
        // form valid SQL.
        for (String table : tables) db.execSQL("DROP TABLE IF EXISTS \"" + table.replace("\"", "\"\"") + "\"");
        // Runs inside the transaction the superclass opens for an upgrade or downgrade, so a
        // failing script also undoes the drops.
        onCreate(db);
    }

    private String readAsset(String fileName) throws IOException {
        InputStream in = context.getAssets().open(fileName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            // Reads the whole file into memory and decodes it as UTF-8. The stream is closed even
            // when reading fails.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
