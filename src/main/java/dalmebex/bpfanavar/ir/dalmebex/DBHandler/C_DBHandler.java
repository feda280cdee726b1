/*
 * Loads and stores the app's cached messages and its single user record in the shared
 * App.DataBase, which each method creates on first use from App.AppDir plus App.DataBaseName.
 * Reads go through C_Database.SelectFromDatabase and copy each cursor row into a C_MessageItem or
 * the C_UserItem. Writes clear the table first and then insert rows with AddToDatabase, so a save
 * replaces the stored contents instead of appending to them.
 */
package dalmebex.bpfanavar.ir.dalmebex.DBHandler;

import android.content.Context;
import android.database.Cursor;

import dalmebex.bpfanavar.ir.dalmebex.App;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_MessageItem;
import dalmebex.bpfanavar.ir.dalmebex.WebServices.C_UserItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class C_DBHandler {

    public static ArrayList<C_MessageItem> getMessageItem(Context ctx) {
        if (App.DataBase == null) {
            App.DataBase = new C_Database(ctx, App.AppDir + App.DataBaseName);
        }
        // SelectFromDatabase returns the cursor already on its first row, which is why the
        // do/while reads before calling moveToNext; an empty table yields an empty list.
        ArrayList<C_MessageItem> messageItems = new ArrayList<>();
        Cursor cursor = App.DataBase.SelectFromDatabase("Message", "", "", "");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                do {
                    C_MessageItem messageItem = new C_MessageItem();

                    messageItem.Id = cursor.getInt(cursor.getColumnIndex("Id"));
                    messageItem.Title = cursor.getString(cursor.getColumnIndex("Title"));
                    messageItem.Desc = cursor.getString(cursor.getColumnIndex("Desc"));
                    messageItem.ImageUrl = cursor.getString(cursor.getColumnIndex("ImageUrl"));
                    messageItem.LinkUrl = cursor.getString(cursor.getColumnIndex("LinkUrl"));
                    messageItem.LinkTitle = cursor.getString(cursor.getColumnIndex("LinkTitle"));

                    messageItems.add(messageItem);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        if (messageItems.size() > 0) {
            // newest (highest Id) first
            Collections.sort(messageItems, new Comparator<C_MessageItem>() {
                @Override
                public int compare(C_MessageItem t1, C_MessageItem t0) {
                    // Example: Ids 3, 7, 5 come out as 7, 5, 3; equal Ids compare as 0 and keep
                    // their order because Collections.sort is stable.
                    return t1.Id > t0.Id ? -1 : (t1.Id < t0.Id ? 1 : 0);
                }
            });
        }
        return messageItems;
    }

    public static void saveMessage(Context ctx, ArrayList<C_MessageItem> messages) {
        if (App.DataBase == null) {
            App.DataBase = new C_Database(ctx, App.AppDir + App.DataBaseName);
        }
        // An empty where string makes the delete apply to the whole table, so afterwards the table
        // holds exactly the messages passed in, and an empty list leaves it empty.
        App.DataBase.DeleteFromDatabase("Message", "");

        // Column names are added in the same order as the values below; AddToDatabase pairs them
        // by index, so the two lists must stay aligned.
        ArrayList<String> clmns = new ArrayList<>();
        clmns.add("Id");
        clmns.add("Title");
        clmns.add("Desc");
        clmns.add("ImageUrl");
        clmns.add("LinkUrl");
        clmns.add("LinkTitle");

        for (C_MessageItem item : messages) {
            ArrayList<Object> values = new ArrayList<>();

            values.add(item.Id);
            values.add(item.Title);
            values.add(item.Desc);
            values.add(item.ImageUrl);
            values.add(item.LinkUrl);
            values.add(item.LinkTitle);

            App.DataBase.AddToDatabase("Message", clmns, values);
        }
    }

    public static C_UserItem getUserItem(Context ctx) {
        if (App.DataBase == null) {
            App.DataBase = new C_Database(ctx, App.AppDir + App.DataBaseName);
        }
        C_UserItem userItem = new C_UserItem();
        Cursor cursor = App.DataBase.SelectFromDatabase("User", "", "", "");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Each row overwrites the same fields, so with several rows the last one wins;
                // with no rows the returned item keeps its default field values.
                do {
                    userItem.personalId = cursor.getString(cursor.getColumnIndex("personalId"));
                    userItem.cityId = cursor.getInt(cursor.getColumnIndex("cityId"));
                    userItem.gradeId = cursor.getInt(cursor.getColumnIndex("gradeId"));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        return userItem;
    }

    /**
     * Persists the global App.UserItem rather than a parameter; ctx is used only when the database
     * has not been created yet.
     */
    public static void saveUserItem(Context ctx){
        if (App.DataBase == null) {
            App.DataBase = new C_Database(ctx, App.AppDir + App.DataBaseName);
        }
        // Clearing first keeps the User table at one row, matching getUserItem, which returns a
        // single set of fields.
        App.DataBase.DeleteFromDatabase("User", "");

        ArrayList<String> clmns = new ArrayList<>();
        clmns.add("personalId");
        clmns.add("cityId");
        clmns.add("gradeId");

        ArrayList<Object> values = new ArrayList<>();
        values.add(App.UserItem.personalId);
        values.add(App.UserItem.cityId);
        values.add(App.UserItem.gradeId);

        App.DataBase.AddToDatabase("User", clmns, values);
    }

}
