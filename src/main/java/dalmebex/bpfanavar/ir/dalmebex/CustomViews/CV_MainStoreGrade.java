/*
 * A horizontal row for one grade: the constructor shows the grade title, fetches the grade's
 * lessons over SOAP on a new thread, then posts back through the supplied Handler to build a
 * RecyclerView of them. The fetched list is shared between the worker thread and the posted
 * runnable, and the Handler hand-off orders the write before the read.
 */
package dalmebex.bpfanavar.ir.dalmebex.CustomViews;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dalmebex.bpfanavar.ir.dalmebex.Adapters.AlbumsAdapter;
import dalmebex.bpfanavar.ir.dalmebex.Classes.C_DimensionConverter;
import dalmebex.bpfanavar.ir.dalmebex.Classes.GridSpacingItemDecoration;
import dalmebex.bpfanavar.ir.dalmebex.R;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_GradeItem;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_LessonItem;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_Soap;

import java.util.ArrayList;

public class CV_MainStoreGrade extends LinearLayout {

    /**
     * Starts at 1 and is overwritten with the number of fetched lessons once the request returns.
     */
    int GradeIDChildNum = 1;

    private ArrayList<C_LessonItem> lessonItems;
    private RecyclerView recyclerView;
    private AlbumsAdapter adapter;


    LinearLayout LL_AppContainer;
    Context context;
    Handler handler;
    C_GradeItem gradeItem;

    /**
     * gradeHandler must run on the UI thread, since prepareAlbums touches views; if the request
     * throws, the error is only printed and no list is shown. Only this constructor inflates the
     * layout and starts the fetch.
     */
    public CV_MainStoreGrade(Context context,C_GradeItem gradeItem, Handler gradeHandler) {

        super(context);
        this.context = context;
        this.gradeItem = gradeItem;
        handler = gradeHandler;

        View view = LayoutInflater.from(context).inflate(R.layout.cv_main_store_grade, this);

        recyclerView = findViewById(R.id.recycler_view);
        LL_AppContainer = findViewById(R.id.LL_AppContainer);
        TextView TV_GradeTitle = view.findViewById(R.id.TV_GradeTitle);
        TextView TV_ShowAll = view.findViewById(R.id.TV_ShowAll);

        TV_GradeTitle.setText(gradeItem.Title);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                C_Soap soap = new C_Soap();
                try
                {
                    lessonItems = soap.GetLessons(gradeItem.Id);
                    GradeIDChildNum = lessonItems.size();
                    // Views may only be changed on the thread that owns them, so the adapter is
                    // set up in a runnable posted to the handler rather than on this worker
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            prepareAlbums();
                        }
                    });
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
        thread.start();

    }

    /**
     * The inflation constructors skip the layout and the fetch, so the view stays empty and its
     * fields stay null.
     */
    public CV_MainStoreGrade(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CV_MainStoreGrade(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void prepareAlbums() {

        int spanNo = 10;

        adapter = new AlbumsAdapter(context, lessonItems, false);

        // Reverse layout is requested in the constructor and again on the next line, so the first
        // lesson sits at the right-hand end of the row.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true);
        mLayoutManager.setReverseLayout(true);

        recyclerView.setLayoutManager(mLayoutManager);
        // Spacing is 8 dp converted to pixels, passed along with spanNo 10.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanNo, C_DimensionConverter.DpToPx(8), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);


    }




}
