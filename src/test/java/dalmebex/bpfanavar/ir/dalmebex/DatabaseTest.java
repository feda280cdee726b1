/*
 * Runs C_DBHandler and C_Database against the asset database that Fixture.install copies into
 * AppDir and opens before each test. Because install first resets App's static fields, no test
 * sees rows or a user left by another. The checks cover round trips of messages and the user,
 * counting, deleting, selecting, listing tables and columns, and MergeTo copying rows into a
 * second file.
 */
package dalmebex.bpfanavar.ir.dalmebex;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dalmebex.bpfanavar.ir.dalmebex.DBHandler.C_DBHandler;
import dalmebex.bpfanavar.ir.dalmebex.DBHandler.C_Database;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_MessageItem;
import dalmebex.bpfanavar.ir.dalmebex.WebServices.C_UserItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The database classes. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Before
    public void setUp() {
        Fixture.install();
    }

    @Test
    public void messagesAndUserAreSavedAndReadBack() {
        // The second batch repeats ids 1, 3 and 2 and adds 4, so the count of 4 shows that a
        // repeated id is not stored twice.
        C_DBHandler.saveMessage(Fixture.context(), Fixture.messages(1, 3, 2));
        C_DBHandler.saveMessage(Fixture.context(), Fixture.messages(4, 1, 3, 2));
        // Cleared between writing and reading, so the reads cannot depend on the App.DataBase left
        // by the saves.
        App.DataBase = null;
        ArrayList<C_MessageItem> stored = C_DBHandler.getMessageItem(Fixture.context());
        assertEquals(4, stored.size());
        // The list comes back with id 4 first and id 1 last.
        assertEquals(4, stored.get(0).Id);
        assertEquals(1, stored.get(3).Id);
        assertEquals("http://portal.example/4", stored.get(0).LinkUrl);

        // A fresh install reads back a user whose personalId is empty.
        assertEquals("", C_DBHandler.getUserItem(Fixture.context()).personalId);
        App.UserItem.personalId = "9876";
        App.UserItem.cityId = 2;
        App.UserItem.gradeId = 1;
        C_DBHandler.saveUserItem(Fixture.context());
        C_DBHandler.saveUserItem(Fixture.context());
        // Two saves still leave one User row, so saveUserItem replaces the row rather than adding
        // one.
        assertEquals(1, App.DataBase.CountFromDatabase("User", ""));
        C_UserItem user = C_DBHandler.getUserItem(Fixture.context());
        assertEquals("9876", user.personalId);
        assertEquals(2, user.cityId);
        assertEquals(1, user.gradeId);
    }

    @Test
    public void rowsAreCountedDeletedAndDescribed() {
        C_DBHandler.saveMessage(Fixture.context(), Fixture.messages(1, 2, 3));
        C_Database db = App.DataBase;
        // Of ids 1, 2 and 3, only 2 and 3 match Id > 1. After id 2 is deleted, two rows remain.
        assertEquals(2, db.CountFromDatabase("Message", "Id > 1"));
        db.DeleteFromDatabase("Message", "Id = 2");
        assertEquals(2, db.CountFromDatabase("Message", ""));
        assertEquals("پیام 3", db.SelectFromDatabase("Message", "Title", "Id = 3", "").getString(0));
        // GetTableNames gives lower-case names, while the other calls take Message and User as
        // written.
        assertTrue(db.GetTableNames().containsAll(Arrays.asList("message", "user")));
        assertEquals(3, db.GetColumns("User").size());
    }

    /** A table with a column of a type that MergeTo does not name. */
    static final String NOTE = "CREATE TABLE Note (ID INTEGER, Name VARCHAR(20), Body TEXT)";

    @Test
    public void mergeCopiesTheRowsIntoAnotherFileWithTheSameTables() {
        C_DBHandler.saveMessage(Fixture.context(), Fixture.messages(1, 2));
        new File(App.AppDir + "copy").mkdirs();
        // The copy starts from the bundled asset database, so it has the app's tables but none of
        // the rows saved above.
        App.copyAsset(Fixture.context(), App.AppDir + "copy/", App.DataBaseName);
        String copy = App.AppDir + "copy/" + App.DataBaseName;
        // Note is created in both files, so both sides have the same tables before merging.
        new C_Database(Fixture.context(), copy).getWritableDatabase().execSQL(NOTE);
        App.DataBase.getWritableDatabase().execSQL(NOTE);
        App.DataBase.AddToDatabase("Note", new ArrayList<>(Arrays.asList("ID", "Name", "Body")), new ArrayList<>(Arrays.asList(5, "نام", "متن")));

        assertTrue(App.DataBase.MergeTo(copy, false));
        C_Database merged = new C_Database(Fixture.context(), copy);
        assertEquals(2, merged.CountFromDatabase("Message", ""));
        assertEquals("پیام 2", merged.SelectFromDatabase("Message", "Title", "Id = 2", "").getString(0));
        // The source keeps its two rows: merging copies them and does not move them.
        assertEquals(2, App.DataBase.CountFromDatabase("Message", ""));
        // The Note row arrives with all three values intact.
        assertEquals(1, merged.CountFromDatabase("Note", "ID = 5 AND Name = 'نام' AND Body = 'متن'"));

        merged.DeleteFromDatabase("User", "");
        // With User gone from the target, the two files' tables differ and MergeTo returns false.
        merged.getWritableDatabase().execSQL("DROP TABLE User");
        assertFalse(App.DataBase.MergeTo(copy, false));
    }
}
