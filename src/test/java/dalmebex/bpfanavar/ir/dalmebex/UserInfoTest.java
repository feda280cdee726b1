/*
 * Checks A_UserInfo, the form for personal id, city and grade, in its two modes. Opened at launch,
 * saving stores the user and opens the store; opened from the drawer with mustOpenLibrary 0,
 * saving only closes the form. Results are read back through C_DBHandler.
 */
package dalmebex.bpfanavar.ir.dalmebex;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dalmebex.bpfanavar.ir.dalmebex.DBHandler.C_DBHandler;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_Soap;
import dalmebex.bpfanavar.ir.dalmebex.WebServices.C_UserItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The user-info screen. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest extends WithService {
    @Before
    public void setUp() throws Exception {
        Fixture.install();
        App.gradeItems = new C_Soap().GetGrades();
    }

    /**
     * Waits up to 10 seconds for the city spinner to hold its two entries, then fills in the id,
     * picks the second city and grade, and presses save.
     */
    private A_UserInfo open(Intent intent, String personalId) throws Exception {
        A_UserInfo userInfo = Robolectric.buildActivity(A_UserInfo.class, intent).setup().get();
        assertTrue(Fixture.runUntil(() -> userInfo.SP_City.getCount() == 2, 10000));
        ((EditText) userInfo.findViewById(R.id.ET_PersonalId)).setText(personalId);
        userInfo.SP_City.setSelection(1);
        userInfo.SP_Grade.setSelection(1);
        userInfo.findViewById(R.id.BT_Save).performClick();
        return userInfo;
    }

    @Test
    public void savingFromTheLaunchStoresTheUserAndOpensTheStore() throws Exception {
        A_UserInfo userInfo = open(new Intent(Fixture.context(), A_UserInfo.class), "12345");
        // Saving at launch opens MainActivity and closes the form.
        assertNotNull(Fixture.started(MainActivity.class, 1000));
        assertTrue(userInfo.isFinishing());
        App.DataBase = null;
        C_UserItem stored = C_DBHandler.getUserItem(Fixture.context());
        assertEquals("12345", stored.personalId);
        // Spinner position 1 in both lists is stored as id 2.
        assertEquals(2, stored.cityId);
        assertEquals(2, stored.gradeId);
    }

    @Test
    public void savingFromTheDrawerOnlyCloses() throws Exception {
        App.UserItem.personalId = "777";
        // Values set in App.UserItem before opening must show up prefilled in the form.
        App.UserItem.cityId = 2;
        A_UserInfo userInfo = Robolectric.buildActivity(A_UserInfo.class,
                new Intent(Fixture.context(), A_UserInfo.class).putExtra("mustOpenLibrary", 0)).setup().get();
        assertEquals("777", ((EditText) userInfo.findViewById(R.id.ET_PersonalId)).getText().toString());
        // City id 2 is selected at position 1 once the cities have loaded.
        assertTrue(Fixture.runUntil(() -> userInfo.SP_City.getSelectedItemPosition() == 1, 10000));
        userInfo.findViewById(R.id.BT_Save).performClick();
        assertTrue(userInfo.isFinishing());
        // In drawer mode nothing may start within 500 ms.
        assertNull(Fixture.started(500));
        assertEquals("777", C_DBHandler.getUserItem(Fixture.context()).personalId);
    }

    @Test
    public void emptyPersonalCodeIsNotSaved() throws Exception {
        // A lone space counts as no personal code: a toast is shown, the form stays open and the
        // stored id stays empty.
        A_UserInfo userInfo = open(new Intent(Fixture.context(), A_UserInfo.class), " ");
        assertEquals(userInfo.getString(R.string.personal_code_needed), ShadowToast.getTextOfLatestToast());
        assertTrue(!userInfo.isFinishing());
        assertEquals("", C_DBHandler.getUserItem(Fixture.context()).personalId);
    }
}
