/*
 * Drives MainActivity under Robolectric against the test service, checking the store built from
 * the grades, the end-side drawer and its menu, the double back press, the message check at launch
 * and the connectivity receiver. Each test builds a fresh activity after setUp has installed the
 * fixture and loaded the grades. Several tests first drain the activities started during launch,
 * so later checks see only what the step under test starts. The activity loads off the test
 * thread, so the tests wait by polling with Fixture.runUntil or by idling the main looper.
 */
package dalmebex.bpfanavar.ir.dalmebex;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import dalmebex.bpfanavar.ir.dalmebex.DBHandler.C_DBHandler;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_MessageItem;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_Soap;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store, the drawer, back, new messages and network changes, on MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends WithService {
    /**
     * Every test starts with the fixture installed, the grade list fetched once through C_Soap,
     * and a user whose personal id and city are already set.
     */
    @Before
    public void setUp() throws Exception {
        Fixture.install();
        App.gradeItems = new C_Soap().GetGrades();
        App.UserItem.personalId = "12345";
        App.UserItem.cityId = 1;
    }

    /**
     * The store container holds one child per grade in list order, so grade 1 is the second child;
     * its RecyclerView is looked up inside that child, and an index past the last grade throws
     * NullPointerException.
     */
    static RecyclerView lessons(MainActivity main, int grade) {
        return (RecyclerView) ((LinearLayout) main.findViewById(R.id.LL_StoreContentContainer)).getChildAt(grade)
                .findViewById(R.id.recycler_view);
    }

    /** Lets the drawer's animation run to its end. */
    static void settle(DrawerLayout drawer) {
        // 40 rounds of 16 ms give the looper about 640 ms; calling computeScroll each round steps
        // the drawer's slide as a drawn frame would.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    static void saveMessages(int... ids) {
        C_DBHandler.saveMessage(Fixture.context(), Fixture.messages(ids));
    }

    @Test
    public void storeShowsEachGradeWithItsLessons() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout grades = main.findViewById(R.id.LL_StoreContentContainer);
        // The service yields two grades, and index 1 must carry the second grade's title.
        assertEquals(2, grades.getChildCount());
        assertEquals("پایه دوم", ((TextView) grades.getChildAt(1).findViewById(R.id.TV_GradeTitle)).getText());
        // Lesson adapters are set asynchronously, so this polls for up to 10 seconds until both
        // rows have one.
        assertTrue(Fixture.runUntil(() -> lessons(main, 0).getAdapter() != null && lessons(main, 1).getAdapter() != null, 10000));
        assertEquals(2, lessons(main, 1).getAdapter().getItemCount());
        // A condition that never holds just lets 1300 ms pass, giving the loading view time to be
        // hidden.
        Fixture.runUntil(() -> false, 1300);
        assertEquals(View.GONE, main.findViewById(R.id.Loading).getVisibility());
        RecyclerView row = lessons(main, 1);
        View first = row.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("علوم", ((TextView) first.findViewById(R.id.title)).getText());
        // The first lesson sits flush with the row's right edge and the second lies to its left,
        // so the row is laid out right to left.
        assertEquals(row.getWidth(), first.getRight());
        assertTrue(first.getLeft() > row.findViewHolderForAdapterPosition(1).itemView.getLeft());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The same button both opens and closes the END drawer; settle follows each click because
        // the drawer's state changes only once its slide ends.
        main.findViewById(R.id.drawer_button).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        main.findViewById(R.id.drawer_button).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerVisible(Gravity.END));
    }

    @Test
    public void withoutTheServiceTheBannerDrawableShows() throws Exception {
        // Points C_Soap at a local port where no service is expected, so the banner request fails;
        // the test only needs some drawable to appear within 10 seconds.
        C_Soap.ServiceUrl = "http://localhost:1/Service.asmx";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView banner = main.findViewById(R.id.IV_MainBanner);
        assertTrue(Fixture.runUntil(() -> banner.getDrawable() != null, 10000));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndLinks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the launch's own starts happen, then the empty loop drains Robolectric's queue of
        // started activities so each assertion below reads the intent of exactly one menu action.
        Fixture.runUntil(() -> false, 1000);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        NavigationView nav = main.findViewById(R.id.nav_view);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.END, false);

        nav.getMenu().performIdentifierAction(R.id.nav_camera, 0);
        assertEquals(A_Message.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_slideshow, 0);
        assertEquals("http://portal.example", shadowOf(main).getNextStartedActivity().getDataString());
        nav.getMenu().performIdentifierAction(R.id.nav_manage, 0);
        Intent userInfo = shadowOf(main).getNextStartedActivity();
        assertEquals(A_UserInfo.class.getName(), userInfo.getComponent().getClassName());
        // Passing 1 as the default makes the assertion fail if the extra is missing, so the drawer
        // path must send mustOpenLibrary 0 explicitly.
        assertEquals(0, userInfo.getIntExtra("mustOpenLibrary", 1));
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share goes through a chooser whose EXTRA_INTENT wraps the actual SEND intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        nav.getMenu().performIdentifierAction(R.id.nav_send, 0);
        assertEquals("https://t.me/example_channel", shadowOf(main).getNextStartedActivity().getDataString());
        // Once the menu actions have run, the drawer must end up closed after its slide finishes.
        settle(main.findViewById(R.id.drawer_layout));
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerVisible(Gravity.END));
    }

    @Test
    public void backClosesTheDrawerThenNeedsASecondPressWithinTheTimeout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // One ACTION_DOWN event is reused for every press, and only onKeyDown is called.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        drawer.openDrawer(Gravity.END, false);
        // With the drawer open, the first back press only closes it and does not count toward
        // exiting.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.END));
        assertFalse(main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("برای خروج دوباره دکمه را فشار دهید ...", ShadowToast.getTextOfLatestToast());
        // Idling 2600 ms lets the exit window lapse, so the next press counts as a first press
        // again and the activity stays.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(2600));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        // A press right after the third, still inside the window, finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aNewerMessageFromTheServiceOpensTheMessages() throws Exception {
        // Stores messages 2 and 1, so the service's message 3 is newer than anything saved.
        saveMessages(2, 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(Fixture.started(A_Message.class, 10000));
        ArrayList<C_MessageItem> stored = C_DBHandler.getMessageItem(Fixture.context());
        // Launch fetched and saved the newer message, and the stored list comes back newest first.
        assertEquals(3, stored.size());
        assertEquals(3, stored.get(0).Id);
    }

    @Test
    public void noNewerMessageOpensNothing() throws Exception {
        saveMessages(3, 2, 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        // With message 3 already stored nothing is newer, so no messages screen may start within 3
        // seconds.
        assertNull(Fixture.started(A_Message.class, 3000));
    }

    /** Delivers intent to the receivers the manifest declares for it, as Android does. */
    static void broadcast(Intent intent) throws Exception {
        // Each receiver is created by reflection through its no-argument constructor, and
        // onReceive runs directly on the calling thread.
        for (ResolveInfo receiver : Fixture.context().getPackageManager().queryBroadcastReceivers(intent, 0))
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(Fixture.context(), intent);
    }

    @Test
    public void losingTheConnectionShowsTheInternetError() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Fixture.runUntil(() -> false, 1000);
        while (Fixture.started(1) != null) ;
        ConnectivityManager cm = (ConnectivityManager) Fixture.context().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The network is still up, so this broadcast alone must not raise the dialog.
        assertNull(Fixture.started(A_Dialog.class, 300));

        // Clearing the active network makes the next broadcast look like a lost connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent dialog = Fixture.started(A_Dialog.class, 1000);
        assertEquals("خطای اینترنت", dialog.getStringExtra("Title"));
        // With true as the default, the dialog must be sent FinishTouch false explicitly, so an
        // outside touch cannot close it.
        assertFalse(dialog.getBooleanExtra("FinishTouch", true));
    }
}
