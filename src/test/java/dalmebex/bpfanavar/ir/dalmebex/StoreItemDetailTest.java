/*
 * Follows a lesson from the store into A_StoreItemDetail, and then a movie tap, against the test
 * service. openFirstLesson goes through MainActivity to capture the detail intent and then builds
 * the detail activity from that intent. The tests check the movie list, the seen counter both on
 * screen and on the service, and the direct route taken when the movie file already exists.
 */
package dalmebex.bpfanavar.ir.dalmebex;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dalmebex.bpfanavar.ir.dalmebex.Services.C_Movie;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_Soap;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A lesson's movies, reached by tapping a lesson on the store, and a movie tap. */
@RunWith(RobolectricTestRunner.class)
public class StoreItemDetailTest extends WithService {
    @Before
    public void setUp() throws Exception {
        Fixture.install();
        App.gradeItems = new C_Soap().GetGrades();
    }

    /** Taps the first lesson of the first grade on the store and opens what it starts. */
    private RecyclerView openFirstLesson() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the first lesson of the first grade is bound before tapping its thumbnail.
        assertTrue(Fixture.runUntil(() -> MainActivityTest.lessons(main, 0).findViewHolderForAdapterPosition(0) != null, 10000));
        MainActivityTest.lessons(main, 0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail).performClick();
        Intent detail = Fixture.started(A_StoreItemDetail.class, 1000);
        // A default of 0 means the tap must carry lesson id 11, the one seenCountOnTheService
        // queries.
        assertEquals(11, detail.getIntExtra("ItemID", 0));
        A_StoreItemDetail activity = Robolectric.buildActivity(A_StoreItemDetail.class, detail).setup().get();
        // The title joins the grade title and the lesson title with " - ".
        assertEquals("پایه اول - ریاضی", ((TextView) activity.findViewById(R.id.TV_Title)).getText().toString());
        RecyclerView movies = activity.findViewById(R.id.RV_Movie);
        // Movies load asynchronously; once the second holder is bound, both movies are shown.
        assertTrue(Fixture.runUntil(() -> movies.findViewHolderForAdapterPosition(1) != null, 10000));
        return movies;
    }

    /**
     * Reads a movie's seen count straight from the service's list for lesson 11, and returns -1
     * when the movie is not listed.
     */
    private static int seenCountOnTheService(int movieId) throws Exception {
        for (C_Movie movie : new C_Soap().GetMovies(11))
            if (movie.Id == movieId)
                return movie.SeenCount;
        return -1;
    }

    @Test
    public void lessonTapShowsItsMoviesAndAMovieTapCountsTheSeeing() throws Exception {
        RecyclerView movies = openFirstLesson();
        assertEquals(2, movies.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = movies.findViewHolderForAdapterPosition(0);
        assertEquals("شمارش تا ده", ((TextView) first.itemView.findViewById(R.id.title)).getText());
        int before = seenCountOnTheService(111);

        first.itemView.findViewById(R.id.thumbnail).performClick();
        // The label shows the service count plus one at once, e.g. 5 before gives 6, without
        // waiting for the service.
        assertEquals("تعداد مشاهده: " + (before + 1), ((TextView) first.itemView.findViewById(R.id.count)).getText());
        assertNotNull(Fixture.started(A_AskDownloadStrean.class, 1000));
        // The tapped movie becomes App.currentMovie.
        assertEquals(111, App.currentMovie.Id);
        // Polls the service for up to 10 seconds until its count has also gone up by one; a failed
        // call counts as not yet.
        assertTrue(Fixture.runUntil(() -> {
            try {
                return seenCountOnTheService(111) == before + 1;
            } catch (Exception e) {
                return false;
            }
        }, 10000));
    }

    @Test
    public void withoutTheServiceTheLoadingEndsInTheInternetError() throws Exception {
        C_Soap.ServiceUrl = "http://localhost:1/Service.asmx";
        // Built with no ItemID extra; after the error dialog the loading view must still be
        // hidden.
        A_StoreItemDetail activity = Robolectric.buildActivity(A_StoreItemDetail.class).setup().get();
        assertEquals("خطای اینترنت", Fixture.started(A_Dialog.class, 3000).getStringExtra("Title"));
        assertEquals(View.GONE, activity.findViewById(R.id.Loading).getVisibility());
    }

    @Test
    public void aDownloadedMoviePlaysAtOnce() throws Exception {
        RecyclerView movies = openFirstLesson();
        // Puts a file named after the second movie's title into the Videos folder, so tapping that
        // movie must skip the download-or-stream question and start A_DownloadViewVideo.
        try (FileOutputStream out = new FileOutputStream(App.AppDir + "Videos/جمع ساده.mp4")) {
            out.write(new byte[2000]);
        }
        movies.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumbnail).performClick();
        assertNotNull(Fixture.started(A_DownloadViewVideo.class, 1000));
    }
}
