/*
 * Wraps an SQLite file at a caller-given path with generic insert, delete, select and count
 * helpers, plus schema inspection and a table-by-table merge into a second database file. The
 * insert, delete, select and count helpers open the connection through
 * DatabaseManager.getInstance(this) and call its closeDatabase before returning. MergeTo builds on
 * the rest: GetTableNames and GetColumns read the schema, SelectFromDatabase reads each row, and
 * DeleteFromDatabase and AddToDatabase write rows into a second C_Database opened on the
 * destination path. The closeDB flag decides whether GetColumns and MergeTo also close their own
 * connections.
 */
package dalmebex.bpfanavar.ir.dalmebex.DBHandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.Blob;
import java.util.ArrayList;
import java.util.Iterator;

public class C_Database extends SQLiteOpenHelper {

    /**
     * Kept so MergeTo can open the destination database with the same context.
     */
    Context context;

    public C_Database(Context context, String DBPath) {
        // Schema version 3 is passed to SQLiteOpenHelper; because onCreate and onUpgrade below do
        // nothing, the tables these helpers use must already exist in the file at DBPath.
        super(context, DBPath, null, 3);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Inserts one row with Clmns and Values paired by index, so Values needs at least as many
     * entries as Clmns. A value that matches none of the type checks, including null, is left out
     * of the ContentValues and that column takes its default.
     */
    public void AddToDatabase(String TableName, ArrayList<String> Clmns, ArrayList<Object> Values) {

        SQLiteDatabase db = DatabaseManager.getInstance(this).openDatabase();
        ContentValues values = new ContentValues();

        for (int t = 0; t < Clmns.size(); t++) {
            if (Values.get(t) instanceof String)
                values.put(Clmns.get(t), (String) Values.get(t));
            else if (Values.get(t) instanceof Integer)
                values.put(Clmns.get(t), (Integer) Values.get(t));
            else if (Values.get(t) instanceof Double)
                values.put(Clmns.get(t), (Double) Values.get(t));
            else if (Values.get(t) instanceof Boolean)
                values.put(Clmns.get(t), (Boolean) Values.get(t));
            else if (Values.get(t) instanceof byte[])
                values.put(Clmns.get(t), (byte[]) Values.get(t));
            else if (Values.get(t) instanceof Long)
                values.put(Clmns.get(t), (Long) Values.get(t));
            else if (Values.get(t) instanceof Float)
                values.put(Clmns.get(t), (Float) Values.get(t));
            else if (Values.get(t) instanceof Blob)
                values.put(Clmns.get(t), (byte[]) Values.get(t));
            else if (Values.get(t) instanceof Byte[])
                values.put(Clmns.get(t), (byte[]) Values.get(t));
        }
        // With CONFLICT_IGNORE, a row that breaks a unique or primary key constraint is skipped
        // without an exception, so a duplicate key leaves the existing row unchanged.
        db.insertWithOnConflict(TableName, null, values, SQLiteDatabase.CONFLICT_IGNORE);

        DatabaseManager.getInstance(this).closeDatabase();
    }

    public void DeleteFromDatabase(String TableName, String WhereString) {
        SQLiteDatabase db = DatabaseManager.getInstance(this).openDatabase();
        db.delete(TableName, WhereString, null);

        DatabaseManager.getInstance(this).closeDatabase();
    }

    /**
     * Builds the SQL by string concatenation: an empty Fields selects every column, and an empty
     * WhereString or OrderByNString adds no clause. For example ("sqlite_master", "name",
     * "type='table'", "") gives SELECT name FROM sqlite_master WHERE type='table'.
     */
    public Cursor SelectFromDatabase(String TableName, String Fields, String WhereString, String OrderByNString) {
        SQLiteDatabase db = DatabaseManager.getInstance(this).openDatabase();
        String sql;
        if (Fields.length() == 0)
            sql = "SELECT * FROM " + TableName;
        else
            sql = "SELECT " + Fields + " FROM " + TableName;

        if (WhereString.length() > 0)
            sql = sql + " WHERE " + WhereString;
        if (OrderByNString.length() > 0)
            sql = sql + " ORDER BY " + OrderByNString;
        Cursor result = db.rawQuery(sql, null);
        // Moving to the first row here lets callers read the current row first and then advance
        // with moveToNext in a do/while.
        result.moveToFirst();

        DatabaseManager.getInstance(this).closeDatabase();
        return result;
    }

    /**
     * Returns the single COUNT(*) value from column 0 of the first row, with the same optional
     * WHERE handling as SelectFromDatabase.
     */
    public int CountFromDatabase(String TableName, String WhereString) {
        SQLiteDatabase db = DatabaseManager.getInstance(this).openDatabase();
        String sql = "SELECT COUNT(*) FROM " + TableName;

        if (WhereString.length() > 0)
            sql = sql + " WHERE " + WhereString;

        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        int result = c.getInt(0);

        DatabaseManager.getInstance(this).closeDatabase();
        c.close();
        return result;
    }

    public ArrayList<String> GetTableNames() {
        ArrayList<String> tableNames = new ArrayList<>();
        // Lists tables from sqlite_master; names are lower-cased so the contains checks in MergeTo
        // match tables whose names differ only in case.
        Cursor cursor = SelectFromDatabase("sqlite_master", "name", "type='table'", "");

        do {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            name = name.toLowerCase();

            tableNames.add(name);

        } while (cursor.moveToNext());
        cursor.close();

        return tableNames;
    }

    public ArrayList<TableColumn> GetColumns(String tableName) {
        ArrayList<TableColumn> tableColumn = new ArrayList<>();

        SQLiteDatabase db = DatabaseManager.getInstance(this).openDatabase();
        String sql = "PRAGMA table_info(" + tableName + ")";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();

        do {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String type = cursor.getString(cursor.getColumnIndex("type"));

            TableColumn tc = new TableColumn();
            tc.Name = name;
            tc.Type = type.toLowerCase();

            tableColumn.add(tc);

        } while (cursor.moveToNext());

        // The connection is closed here only when closeDB is true.
        if (closeDB)
            db.close();
        cursor.close();
        return tableColumn;
    }

    /**
     * Copies every row of every source table into the database at DestinationDataBasePath and
     * returns true. It returns false without copying when the two table counts differ or a source
     * table is missing from the destination.
     */
    public boolean MergeTo(String DestinationDataBasePath, Boolean replaceItems) {
        C_Database DestinationDataBase = new C_Database(context, DestinationDataBasePath);

        ArrayList<String> SourceTableNames = this.GetTableNames();
        ArrayList<String> DestinationTableNames = DestinationDataBase.GetTableNames();

        if (SourceTableNames.size() == DestinationTableNames.size()) {
            for (String TableName : SourceTableNames) {
                if (!DestinationTableNames.contains(TableName)) {
                    DestinationDataBase.close();
                    if (closeDB)
                        this.close();
                    return false;
                }
            }
            for (String TableName : SourceTableNames) {
                if (DestinationTableNames.contains(TableName)) {
                    ArrayList<TableColumn> SourceTableColumn = this.GetColumns(TableName);

                    Cursor cursor = this.SelectFromDatabase(TableName, "", "", "");
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {

                            ArrayList<Object> values = new ArrayList<Object>();
                            ArrayList<String> colName = new ArrayList<String>();

                            // Each value is read with the getter matching the column's declared
                            // type, and any other type is read as a string; colName and values
                            // grow together so their indices stay paired.
                            for (int s = 0; s < SourceTableColumn.size(); s++) {
                                colName.add(SourceTableColumn.get(s).Name);

                                if (SourceTableColumn.get(s).Type.equals("text") ||
                                        SourceTableColumn.get(s).Type.equals("ntext") ||
                                        SourceTableColumn.get(s).Type.equals("char")) {

                                    values.add(cursor.getString(cursor.getColumnIndex(SourceTableColumn.get(s).Name)));

                                } else if (SourceTableColumn.get(s).Type.equals("int") || SourceTableColumn.get(s).Type.equals("integer")) {

                                    values.add(cursor.getInt(cursor.getColumnIndex(SourceTableColumn.get(s).Name)));

                                } else if (SourceTableColumn.get(s).Type.equals("double")) {

                                    values.add(cursor.getDouble(cursor.getColumnIndex(SourceTableColumn.get(s).Name)));

                                } else if (SourceTableColumn.get(s).Type.equals("boolean")) {

                                    // Booleans are stored as integers: any value above zero
                                    // becomes true, while zero or a negative value becomes false.
                                    int x = cursor.getInt(cursor.getColumnIndex(SourceTableColumn.get(s).Name));
                                    if (x > 0)
                                        values.add(true);
                                    else
                                        values.add(false);

                                } else if (SourceTableColumn.get(s).Type.equals("blob") || SourceTableColumn.get(s).Type.equals("binary")) {

                                    values.add(cursor.getBlob(cursor.getColumnIndex(SourceTableColumn.get(s).Name)));

                                } else if (SourceTableColumn.get(s).Type.equals("long")) {

                                    values.add(cursor.getLong(cursor.getColumnIndex(SourceTableColumn.get(s).Name)));

                                } else if (SourceTableColumn.get(s).Type.equals("real") || SourceTableColumn.get(s).Type.equals("float")) {

                                    values.add(cursor.getFloat(cursor.getColumnIndex(SourceTableColumn.get(s).Name)));

                                } else {

                                    values.add(cursor.getString(cursor.getColumnIndex(SourceTableColumn.get(s).Name)));

                                }
                            }

                            // drop columns whose value is null
                            ArrayList<Integer> i = new ArrayList<>();
                            for (int c = 0; c < values.size(); c++) {
                                if (values.get(c) == null)
                                    i.add(c);
                            }
                            // remove from the end so earlier indices stay valid
                            for (int k = i.size() - 1; k >= 0; k--) {
                                int c = i.get(k);
                                // c is a primitive int, so List.remove(int) removes by position
                                // rather than searching for an equal element.
                                values.remove(c);
                                colName.remove(c);
                            }

                            if (values.size() > 0) {
                                // The match is exact and case-sensitive: only a column named "ID"
                                // triggers the existence check, and a table without one gets a
                                // plain insert for every row.
                                if (colName.contains("ID")) {
                                    int c = 0;
                                    for (; c < colName.size(); c++) {
                                        if (colName.get(c).equals("ID"))
                                            break;
                                    }
                                    Cursor CheckID = DestinationDataBase.SelectFromDatabase(TableName, "", "ID='" + values.get(c) + "'", "");
                                    // Example with ID 5 already in the destination: replaceItems
                                    // true deletes row 5 and inserts the source row, while false
                                    // matches neither branch and keeps the destination row. A
                                    // missing ID 5 is inserted either way.
                                    if (CheckID != null && CheckID.getCount() > 0 && replaceItems) {
                                        DestinationDataBase.DeleteFromDatabase(TableName, "ID='" + values.get(c) + "'");
                                        DestinationDataBase.AddToDatabase(TableName, colName, values);
                                    } else if (CheckID == null || CheckID.getCount() <= 0) {
                                        DestinationDataBase.AddToDatabase(TableName, colName, values);
                                    }
                                    if (CheckID != null)
                                        CheckID.close();
                                } else {
                                    DestinationDataBase.AddToDatabase(TableName, colName, values);
                                }
                            }
                        } while (cursor.moveToNext());
                        cursor.close();
                    }
                }
            }
            DestinationDataBase.close();
            if (closeDB)
                this.close();
            return true;
        } else {
            DestinationDataBase.close();
            if (closeDB)
                this.close();
            return false;
        }
    }

    /**
     * Name and lower-cased declared type of one column, as read by GetColumns.
     */
    class TableColumn {
        public String Name;
        public String Type;
    }

    /**
     * When true, GetColumns closes its SQLiteDatabase and MergeTo closes this helper; it starts
     * false. MergeTo closes the destination helper either way.
     */
    public boolean closeDB = false;

}
