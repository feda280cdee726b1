/*
 * Lists the movies for the item id passed in the intent. The list is fetched through C_Soap on a
 * background thread, then handed to the main thread through a Handler, which builds the grid and
 * hides the loading view. A failed fetch hides the loading view and opens the internet-error
 * dialog. The title combines App.GradeTitle and App.LessonTitle.
 */
package dalmebex.bpfanavar.ir.dalmebex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;
import android.widget.TextView;

import dalmebex.bpfanavar.ir.dalmebex.Adapters.MovieAdapter;
import dalmebex.bpfanavar.ir.dalmebex.Classes.C_DimensionConverter;
import dalmebex.bpfanavar.ir.dalmebex.Classes.GridSpacingItemDecoration;
import dalmebex.bpfanavar.ir.dalmebex.Classes.RtlGridLayoutManager;
import dalmebex.bpfanavar.ir.dalmebex.CustomViews.CV_Loading;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_Movie;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_Soap;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class A_StoreItemDetail extends Activity {
    RecyclerView RV_Movie;
    CV_Loading Loading;
    /**
     * The Handler is created while the activity is constructed on the main thread, so it posts to
     * the main looper. Views are therefore touched only in the posted runnables, never on the
     * worker thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("sans.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.a_store_item_detail);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        RV_Movie = findViewById(R.id.RV_Movie);
        Loading = (CV_Loading) findViewById(R.id.Loading);
        TextView TV_Title = findViewById(R.id.TV_Title);
        Loading.showHide(true);
        // If the extra is missing, the item id defaults to 0 and is passed on to GetMovies as-is.
        final int ItemID = getIntent().getIntExtra("ItemID", 0);
        TV_Title.setText(String.format("%s - %s", App.GradeTitle, App.LessonTitle));
        // The network call runs off the main thread. The grid is set up in the posted runnable,
        // which runs later on the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                C_Soap soap = new C_Soap();
                try {
                    final ArrayList<C_Movie> movies = soap.GetMovies(ItemID);
                    // On null or empty, nothing is posted and the loading view stays shown; an
                    // exception hides it and shows the internet error.
                    if (movies != null && movies.size() > 0)
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The spacing decoration gets a span count of 1 and 0 dp spacing,
                                // even though the grid itself has 2 or 3 columns.
                                int spanNo = 1;
                                MovieAdapter movieAdapter = new MovieAdapter(A_StoreItemDetail.this, movies, false);
                                int columns = 2;
                                // A reported screen size above 8 gives 3 columns, and anything
                                // else gives 2.
                                if (App.getDeviceLCDSize(A_StoreItemDetail.this) > 8) columns = 3;
                                RecyclerView.LayoutManager mLayoutManager = new RtlGridLayoutManager(A_StoreItemDetail.this, columns) {
                                    @Override
                                    public boolean canScrollVertically() {
                                        return true;
                                    }
                                };
                                RV_Movie.setLayoutManager(mLayoutManager);
                                RV_Movie.addItemDecoration(new GridSpacingItemDecoration(spanNo, C_DimensionConverter.DpToPx(0), true));
                                RV_Movie.setItemAnimator(new DefaultItemAnimator());
                                RV_Movie.setAdapter(movieAdapter);
                                Loading.showHide(false);
                            }
                        });
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Loading.showHide(false);
                            // The internet-error dialog leaves this screen open beneath it, with
                            // the loading view already hidden.
                            startActivity(A_Dialog.internetError(A_StoreItemDetail.this));
                        }
                    });
                }

            }
        });
        thread.start();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
