/*
 * Binds a list of lesson items to RecyclerView cards that show a title and a logo loaded with
 * Glide. Card size is worked out for each new view holder from the screen width and
 * App.getDeviceLCDSize. Binding fills in the text and image and attaches click handlers. Tapping
 * the thumbnail, title or count opens A_StoreItemDetail with the item's Id as the "ItemID" extra,
 * after first storing the lesson and grade titles in static fields on App.
 */
package dalmebex.bpfanavar.ir.dalmebex.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import dalmebex.bpfanavar.ir.dalmebex.A_StoreItemDetail;
import dalmebex.bpfanavar.ir.dalmebex.App;
import dalmebex.bpfanavar.ir.dalmebex.R;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_LessonItem;

import java.util.ArrayList;

/**
 * Adapter for lesson items.
 */

public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.MyViewHolder>
{
    /**
     * Card height from the most recent onCreateViewHolder call; each new view holder overwrites
     * it.
     */
    int Height;
    private boolean isAllMode;
    private Context mContext;
    private ArrayList<C_LessonItem> lessonItems;
    int SelectedIndex = 0;
    private Activity activity;

    /**
     * The context must be an Activity because it is cast to one here, so any other Context throws
     * ClassCastException. isAllMode chooses the horizontal card layout and its row sizing.
     */
    public AlbumsAdapter(Context mContext, ArrayList<C_LessonItem> lessonItems, boolean isAllMode)
    {
        this.mContext = mContext;
        this.lessonItems = lessonItems;
        this.activity = (Activity) mContext;
        this.isAllMode = isAllMode;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView title, count;
        public ImageView thumbnail, overflow;

        public MyViewHolder(View view)
        {
            super(view);
            title = view.findViewById(R.id.title);
            count = view.findViewById(R.id.count);
            thumbnail = view.findViewById(R.id.thumbnail);
            overflow = view.findViewById(R.id.overflow);
        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView;
        if (isAllMode)
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_card_horizontal, parent, false);
        else
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_card, parent, false);
        LinearLayout LL_CardContainer = itemView.findViewById(R.id.LL_CardContainer);
        // In grid mode the width is 80% of the screen split into four, three or two columns by
        // screen size, and the height is 1.6 times that width. For example, a 1080 px screen with
        // a size value of 6 or less gives w = 864 / 2 = 432 and Height = 691.
        int w = (int) (App.GetScreenWidth(mContext) * 0.8f);
        if (App.getDeviceLCDSize(mContext) > 8)
            w /= 4;
        else if (App.getDeviceLCDSize(mContext) > 6)
            w /= 3;
        else
            w /= 2;
        Height = (int) (1.6 * w);
        RecyclerView.LayoutParams p = new RecyclerView.LayoutParams(w, Height);
        // All mode replaces the grid size with a full-width row whose height is the screen width
        // divided by 7, 5 or 4, so a 1080 px small device gets rows 270 px tall.
        if(isAllMode)
        {
            int h = App.GetScreenWidth(mContext);
            if (App.getDeviceLCDSize(mContext) > 8)
                h /= 7;
            else if (App.getDeviceLCDSize(mContext) > 6)
                h /= 5;
            else
                h /= 4;
            Height = h;
            p = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, h);
        }
        itemView.setMinimumHeight(Height);
        LL_CardContainer.setLayoutParams(p);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position)
    {
        final C_LessonItem storeItem = lessonItems.get(position);
        holder.title.setText(storeItem.Title);
        // The count is hidden on lesson cards; INVISIBLE, unlike GONE, still reserves its space in
        // the layout.
        holder.count.setVisibility(View.INVISIBLE);
        // Exceptions thrown synchronously by the Glide call are caught here, so the title and
        // click handlers are still set up for this card.
        try {
            Glide.with(mContext)
                    .load(storeItem.LogoUrl)
                    .into(holder.thumbnail);
        }
        catch(IllegalArgumentException iex) { iex.getMessage(); }
        catch(Exception ex) { ex.printStackTrace(); }

        // All three handlers capture the item bound now, so a recycled holder gets new handlers
        // for its new item on every bind. The static App fields are written just before
        // startActivity so the detail screen can read this item's titles.
        holder.thumbnail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent ii = new Intent(mContext, A_StoreItemDetail.class);
                ii.putExtra("ItemID", storeItem.Id);
                App.LessonTitle = storeItem.Title;
                App.GradeTitle = storeItem.GradeTitle;
                mContext.startActivity(ii);
            }
        });
        holder.title.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent ii = new Intent(mContext, A_StoreItemDetail.class);
                ii.putExtra("ItemID", storeItem.Id);
                App.LessonTitle = storeItem.Title;
                App.GradeTitle = storeItem.GradeTitle;
                mContext.startActivity(ii);
            }
        });
        holder.count.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent ii = new Intent(mContext, A_StoreItemDetail.class);
                ii.putExtra("ItemID", storeItem.Id);
                App.LessonTitle = storeItem.Title;
                App.GradeTitle = storeItem.GradeTitle;
                mContext.startActivity(ii);
            }
        });
        holder.overflow.setVisibility(View.INVISIBLE);
    }
    /**
     * Showing popup menu anchored to the given view
     */
    private void showPopupMenu(View view)
    {
        // inflate menu
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_album, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener());
        popup.show();
    }

    @Override
    public int getItemCount() {
        return lessonItems.size();
    }
    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener
    {
        public MyMenuItemClickListener() {
        }

        /**
         * Returns true for the two recognised menu ids, which marks the click as consumed, and
         * false for any other id. The share entry consumes the click without doing anything else.
         */
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_add_favourite:
                    // Runs through the constructor's Activity; the toast text is fixed and does
                    // not depend on which card was tapped.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "وضعیت علاقه مندی این برنامه تغییر کرد!", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return true;
                case R.id.action_share_link:
                    return true;
                default:
            }
            return false;
        }
    }
}
