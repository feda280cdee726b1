/*
 * Binds a list of movies to RecyclerView cards showing a title, a view count and a Glide-loaded
 * logo. The cards are sized from the screen width like the lesson cards, but wider and shorter.
 * Tapping the thumbnail records a view: it bumps the local count, sends it to the server on a
 * background thread through C_Soap, and opens A_DownloadViewVideo if a downloaded copy exists,
 * otherwise A_AskDownloadStrean. The movie is passed through the static App.currentMovie rather
 * than an intent extra. The overflow icon stores the card position in SelectedIndex and opens a
 * popup whose share action uses that movie's title and download link.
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

import dalmebex.bpfanavar.ir.dalmebex.A_AskDownloadStrean;
import dalmebex.bpfanavar.ir.dalmebex.A_DownloadViewVideo;
import dalmebex.bpfanavar.ir.dalmebex.App;
import dalmebex.bpfanavar.ir.dalmebex.R;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_Movie;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_Soap;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter for movie items.
 */

public class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.MyViewHolder>
{
    /**
     * Card height from the most recent onCreateViewHolder call; each call overwrites it.
     */
    int Height;
    private boolean isAllMode;
    private Context mContext;
    private ArrayList<C_Movie> movies;
    /**
     * Position of the card whose overflow icon was tapped last; the share action reads the movie
     * at this index, so it is set before showPopupMenu runs.
     */
    int SelectedIndex = 0;
    private Activity activity;

    /**
     * The context must be an Activity: it is cast here and later used for runOnUiThread.
     */
    public MovieAdapter(Context mContext, ArrayList<C_Movie> movies, boolean isAllMode)
    {
        this.mContext = mContext;
        this.movies = movies;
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
        // Grid cards use 95% of the screen width, split into three columns above size 8 and two
        // otherwise, with a height 1.24 times the width. For example, a 1080 px screen gives w =
        // 1026 / 2 = 513 and Height = 636.
        int w = (int) (App.GetScreenWidth(mContext) * 0.95f);
        if (App.getDeviceLCDSize(mContext) > 8)
            w /= 3;
        else if (App.getDeviceLCDSize(mContext) > 6)
            w /= 2;
        else
            w /= 2;
        Height = (int) (1.24 * w);
        RecyclerView.LayoutParams p = new RecyclerView.LayoutParams(w, Height);
        // All mode uses the same full-width row height as the lesson adapter: the screen width
        // divided by 7, 5 or 4.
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
    public void onBindViewHolder(final MyViewHolder holder, final int position)
    {
        final C_Movie storeItem = movies.get(position);
        holder.title.setText(storeItem.Title);
        // The label is rebuilt from SeenCount on every bind, so a local increment made on tap
        // still shows after the card is recycled and bound again from the same list.
        holder.count.setText("تعداد مشاهده: " + storeItem.SeenCount);

        try {
            Glide.with(mContext)
                    .load(storeItem.LogoUrl)
                    .into(holder.thumbnail);
        }
        catch(IllegalArgumentException iex) { iex.getMessage(); }
        catch(Exception ex) { ex.printStackTrace(); }

        holder.thumbnail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent ii = new Intent(mContext, A_AskDownloadStrean.class);
                // App.currentMovie has to be set before checkDownloadedFile, which builds the file
                // path from its title, and before either target activity starts.
                App.currentMovie = storeItem;
                // The count and its label change immediately on the UI thread. The server call
                // runs separately and its failure is only printed, so the local count can run
                // ahead of the server's.
                storeItem.SeenCount++;
                holder.count.setText("تعداد مشاهده: " + storeItem.SeenCount);
                submitSeen(storeItem.Id);
                // A 500-byte partial file counts as not downloaded, because only files larger than
                // 1000 bytes qualify, so the user is sent to A_AskDownloadStrean.
                if (checkDownloadedFile())
                    ii = new Intent(mContext, A_DownloadViewVideo.class);
                mContext.startActivity(ii);
            }
        });
        // In all mode the title and count also open A_AskDownloadStrean, but they neither count a
        // view nor check for a downloaded file; in grid mode only the thumbnail responds.
        if (isAllMode) {
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent ii = new Intent(mContext, A_AskDownloadStrean.class);
                    App.currentMovie = storeItem;
                    mContext.startActivity(ii);
                }
            });
            holder.count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent ii = new Intent(mContext, A_AskDownloadStrean.class);
                    App.currentMovie = storeItem;
                    mContext.startActivity(ii);
                }
            });
        }
        holder.overflow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Uses the index captured at bind time and stores it in a field shared
                            // by all cards, because the menu listener has no other link to the
                            // chosen movie.
                            SelectedIndex = position;
                            showPopupMenu(holder.overflow);
                        }
                    });
    }

    private boolean checkDownloadedFile()
    {
        // Looks for App.AppDir + "Videos/" + title + ".mp4", so only a file saved under exactly
        // the current movie's title is found.
        File vid = new File(App.AppDir + "Videos/" + App.currentMovie.Title + ".mp4");
        if (vid == null || !vid.exists() || vid.length() <= 1000)
            return false;
        return true;
    }
    private void submitSeen(final int Id)
    {
        // Starts a new, untracked thread on each tap; any exception from SubmitSeenCount is
        // printed and otherwise ignored.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run()
            {
                C_Soap soap = new C_Soap();
                try {
                    soap.SubmitSeenCount(Id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
    /**
     * Showing popup menu when tapping on 3 dots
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
        return movies.size();
    }
    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener
    {
        public MyMenuItemClickListener() {
        }

        /**
         * Returns true after handling favourite or share, and false for any other id so that the
         * click is not consumed.
         */
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_add_favourite:
                    // Favourite only shows a fixed toast; nothing is stored.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "وضعیت علاقه مندی این برنامه تغییر کرد!", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return true;
                case R.id.action_share_link:
                    String shareUrl = movies.get(SelectedIndex).DownloadLink;
                    try
                    {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_SUBJECT, "اشتراک لینک برنامه");
                        // The message is a recommendation line with the title, then a label line,
                        // a blank line and the download link. The chooser lets the user pick the
                        // receiving app, and any failure to start it is caught and dropped.
                        String shareText = "\nسلام، به شما مشاهده فیلم آموزشی " + movies.get(SelectedIndex).Title + " را توصیه می کنم." +
                                "\n" + "لینک مشاهده و دانلود فیلم:" + "\n\n";
                        shareText = shareText + shareUrl;
                        i.putExtra(Intent.EXTRA_TEXT, shareText);
                        mContext.startActivity(Intent.createChooser(i, "اشتراک لینک با"));
                    }
                    catch(Exception ex) { ex.getMessage(); }
                    return true;
                default:
            }
            return false;
        }
    }
}
