/*
 * Checks A_Message and A_Dialog on their own, without the test service: messages come from rows
 * saved straight into the database, and the dialog from the extras of a hand-built intent. setUp
 * only installs the fixture, so a test sees no messages unless it saves its own.
 */
package dalmebex.bpfanavar.ir.dalmebex;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dalmebex.bpfanavar.ir.dalmebex.DBHandler.C_DBHandler;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_MessageItem;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The messages screen and the dialog. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        Fixture.install();
    }

    /**
     * Reads a view's text as a String; throws ClassCastException if the id is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void messagesPageWithPrevAndNextAndOpenTheirLink() {
        ArrayList<C_MessageItem> items = Fixture.messages(1, 2, 3);
        // Only the second message gets a link, so the link view must be hidden on message 1 and
        // clickable on message 2.
        items.get(1).LinkTitle = "پورتال";
        items.get(1).LinkUrl = "http://portal.example";
        C_DBHandler.saveMessage(Fixture.context(), items);
        A_Message messages = Robolectric.buildActivity(A_Message.class).setup().get();
        assertEquals("پیام 1", text(messages, R.id.Title));
        // Next is INVISIBLE at this end, which keeps its space, whereas the empty case below uses
        // GONE.
        assertEquals(View.INVISIBLE, messages.findViewById(R.id.Next).getVisibility());
        assertEquals(View.GONE, messages.findViewById(R.id.Link).getVisibility());

        // Prev moves to the next higher id, 1 to 2 to 3, and at 3 Prev becomes invisible.
        messages.findViewById(R.id.Prev).performClick();
        assertEquals("پیام 2", text(messages, R.id.Title));
        messages.findViewById(R.id.Link).performClick();
        // Tapping the link starts an intent whose data is the stored LinkUrl.
        assertEquals("http://portal.example", shadowOf(messages).getNextStartedActivity().getDataString());
        messages.findViewById(R.id.Prev).performClick();
        assertEquals("پیام 3", text(messages, R.id.Title));
        assertEquals(View.INVISIBLE, messages.findViewById(R.id.Prev).getVisibility());
        messages.findViewById(R.id.Next).performClick();
        assertEquals("پیام 2", text(messages, R.id.Title));
    }

    @Test
    public void noMessagesShowThePlaceholder() {
        A_Message messages = Robolectric.buildActivity(A_Message.class).setup().get();
        // With no saved messages the title shows the placeholder text and Next is removed from the
        // layout.
        assertEquals("پیامی برای نمایش وجود ندارد!", text(messages, R.id.Title));
        assertEquals(View.GONE, messages.findViewById(R.id.Next).getVisibility());
    }

    /**
     * Type picks the dialog kind (0 here shows no Cancel, 1 shows it), and FinishTouch says
     * whether a touch outside closes it.
     */
    private static A_Dialog dialog(int type, boolean finishTouch) {
        Intent intent = new Intent(Fixture.context(), A_Dialog.class)
                .putExtra("Title", "عنوان").putExtra("Message", "متن")
                .putExtra("Type", type).putExtra("FinishTouch", finishTouch);
        return Robolectric.buildActivity(A_Dialog.class, intent).setup().get();
    }

    @Test
    public void dialogShowsItsTextsAndOkReturnsResultOk() {
        A_Dialog alert = dialog(0, false);
        assertEquals("عنوان", text(alert, R.id.TV_Title));
        assertEquals("متن", text(alert, R.id.TV_Message));
        assertEquals(View.GONE, alert.findViewById(R.id.TV_Cancel).getVisibility());
        // An ACTION_OUTSIDE event at (-10, -10) is a touch beyond the dialog; with FinishTouch
        // false it is ignored.
        alert.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
        assertFalse(alert.isFinishing());
        alert.findViewById(R.id.TV_OK).performClick();
        assertTrue(alert.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(alert).getResultCode());

        A_Dialog question = dialog(1, true);
        assertEquals(View.VISIBLE, question.findViewById(R.id.TV_Cancel).getVisibility());
        question.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
        // With FinishTouch true the outside touch finishes the dialog, and the result is
        // RESULT_CANCELED.
        assertTrue(question.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(question).getResultCode());
    }
}
