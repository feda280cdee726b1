package dalmebex.bpfanavar.ir.dalmebex.DBHandler;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * Shares one SQLiteOpenHelper, and so one connection, per database file: the database opens on
 * first use and closes when its last user closes it.
 */
public class DatabaseManager {

    private static final HashMap<String, DatabaseManager> instances = new HashMap<>();

    private final SQLiteOpenHelper mDatabaseHelper;
    private int mOpenCounter = 0;
    private SQLiteDatabase mDatabase;

    private DatabaseManager(SQLiteOpenHelper helper) {
        mDatabaseHelper = helper;
    }

    /** Makes helper the one that serves its database file, unless one already does. */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        getInstance(helper);
    }

    /** The manager of helper's database file; the first helper seen for a file serves it. */
    public static synchronized DatabaseManager getInstance(SQLiteOpenHelper helper) {
        DatabaseManager manager = instances.get(helper.getDatabaseName());
        if (manager == null) {
            manager = new DatabaseManager(helper);
            instances.put(helper.getDatabaseName(), manager);
        }
        return manager;
    }

    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;
        if (mDatabase == null || !mDatabase.isOpen())
            mDatabase = mDatabaseHelper.getWritableDatabase();
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        mOpenCounter--;
        if (mOpenCounter == 0)
            mDatabase.close();
    }
}
