/*
 * Runs the launcher activity Splash from a reset fixture and follows it through its storage
 * permission request, the app's preparation and the choice between the user-info screen and the
 * store. The launch helper answers the permission request directly, because Robolectric shows no
 * permission dialog. The tests then wait for what Splash starts, or check that it finishes.
 */
package dalmebex.bpfanavar.ir.dalmebex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import dalmebex.bpfanavar.ir.dalmebex.DBHandler.C_DBHandler;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_Soap;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch, from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends WithService {
    @Before
    public void setUp() {
        // Uses reset rather than install, so each test sees a first launch unless it saves state
        // itself.
        Fixture.reset();
    }

    /** Launches Splash and answers its storage permission request as the user would. */
    static Splash launch(boolean grant) {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Splash must have asked for a permission by the end of setup; otherwise request is null
        // and the lines below throw.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Drops the next recorded started activity, if any, so later checks see only what follows
        // the answer.
        shadowOf(splash).getNextStartedActivity();
        if (grant)
            shadowOf(Fixture.context()).grantPermissions(request.requestedPermissions);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        return splash;
    }

    @Test
    public void firstLaunchPreparesTheAppAndAsksUserInfo() throws Exception {
        Splash splash = launch(true);
        // A grant leads to the user-info screen within 10 seconds; by then Splash is finishing,
        // and the Videos folder, the database file and the two grades are in place.
        assertNotNull(Fixture.started(A_UserInfo.class, 10000));
        assertTrue(splash.isFinishing());
        assertTrue(new File(App.AppDir + "Videos").isDirectory());
        assertTrue(new File(App.AppDir + App.DataBaseName).isFile());
        assertEquals(2, App.gradeItems.size());
        assertEquals("پایه اول", App.gradeItems.get(0).Title);
    }

    @Test
    public void storedUserGoesStraightToTheStore() throws Exception {
        Fixture.install();
        App.UserItem.personalId = "12345";
        App.UserItem.cityId = 2;
        C_DBHandler.saveUserItem(Fixture.context());
        // Resets after saving, so the id and city asserted below are what the launch reads back
        // from the saved user.
        Fixture.reset();

        launch(true);
        assertNotNull(Fixture.started(MainActivity.class, 10000));
        assertEquals("12345", App.UserItem.personalId);
        assertEquals(2, App.UserItem.cityId);
    }

    @Test
    public void noConnectionShowsTheInternetErrorAndFinishes() {
        // With no active network, Splash raises the error during setup, before any permission
        // answer, as a Type 0 dialog; the default of 1 makes a missing Type fail.
        shadowOf((ConnectivityManager) Fixture.context().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent dialog = shadowOf(splash).getNextStartedActivity();
        assertEquals(A_Dialog.class.getName(), dialog.getComponent().getClassName());
        assertEquals("خطای اینترنت", dialog.getStringExtra("Title"));
        assertEquals(0, dialog.getIntExtra("Type", 1));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedPermissionFinishes() {
        Splash splash = launch(false);
        assertTrue(splash.isFinishing());
        // A denial finishes Splash without starting anything.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void withoutTheServiceSplashShowsTheInternetErrorAndFinishes() throws Exception {
        // With the service unreachable, the launch still asks for the permission but ends in the
        // internet error dialog within 3 seconds.
        C_Soap.ServiceUrl = "http://localhost:1/Service.asmx";
        Splash splash = launch(true);
        assertEquals("خطای اینترنت", Fixture.started(A_Dialog.class, 3000).getStringExtra("Title"));
        assertTrue(splash.isFinishing());
    }
}
