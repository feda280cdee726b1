/*
 * Main screen: when created, it sizes the app bar from the screen width, loads a banner image and
 * fills a vertical container with one CV_MainStoreGrade per entry of App.gradeItems. It also
 * starts background checks for an update and for new messages. Worker threads never touch views
 * directly; they post their results to the shared handler, which runs them on the main thread.
 * When the update check reports a newer version, startNewVersionDownload enqueues a
 * DownloadManager request and registers onComplete, which matches the finished download against
 * App.CurrentDownloadID and opens the package installer on the saved file. Back presses first
 * close the end-side drawer, then need a second press within 2.5 seconds to finish.
 */
package dalmebex.bpfanavar.ir.dalmebex;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import dalmebex.bpfanavar.ir.dalmebex.CustomViews.CV_Loading;
import dalmebex.bpfanavar.ir.dalmebex.CustomViews.CV_MainStoreGrade;
import dalmebex.bpfanavar.ir.dalmebex.DBHandler.C_DBHandler;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_GradeItem;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_MessageItem;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_Soap;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_UpdateInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Receives one grade view per item of App.gradeItems, appended in list order during onCreate.
     */
    LinearLayout LL_StoreContentContainer;
    CV_Loading Loading;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * worker threads run on the main thread.
     */
    Handler handler = new Handler();
    /**
     * Written by the CheckUpdate worker thread and read by startNewVersionDownload, which is only
     * posted once this value is non-null.
     */
    C_UpdateInfo updateInfo;
    /**
     * Back-press counter: 0 means the next back press only warns, above 0 means it finishes; a
     * delayed runnable resets it to 0 2500 ms after the warning.
     */
    int tryToExit = 0;

    /**
     * Once registered, this receives every download-complete broadcast on the device, so it
     * filters on the id that startNewVersionDownload stored.
     */
    public BroadcastReceiver onComplete = new BroadcastReceiver()
    {
        public void onReceive(Context ctxt, Intent intent)
        {
            // A broadcast for any other download, or one arriving after the id was cleared, is
            // ignored.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != App.CurrentDownloadID)
                return;
            // Clearing the id before acting means a repeated broadcast for the same download does
            // not launch the installer a second time.
            App.CurrentDownloadID = -1;
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Uses App.AppDir plus the apk name, the same path that startNewVersionDownload
            // deletes before enqueueing.
            File dlFile = new File(App.AppDir+"medutg_v2.apk");
            // The package-archive MIME type makes ACTION_VIEW resolve to the system package
            // installer.
            i.setDataAndType(Uri.fromFile(dlFile), "application/vnd.android.package-archive");
            startActivity(i);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Sets the default font before setContentView inflates the layout, so views inflated
        // through the context wrapped in attachBaseContext pick it up.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("sans.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        // requestWindowFeature has to be called before setContentView; the framework throws if
        // content was already added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Removes the toolbar's navigation icon; the drawer is toggled by the separate
        // drawer_button instead.
        toolbar.setNavigationIcon(null);
        Loading = (CV_Loading) findViewById(R.id.Loading);
        // Shown while the grade views are built, then hidden by the delayed runnable 1200 ms
        // later.
        Loading.showHide(true);
        RelativeLayout RL_AppBar = findViewById(R.id.RL_AppBar);
        int w = App.GetScreenWidth(MainActivity.this);
        // The app bar height is 0.339 of the screen width; for example, a 1080 px wide screen
        // gives (int)(1080 * 0.339f) = 366 px.
        CollapsingToolbarLayout.LayoutParams params = new CollapsingToolbarLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                (int) (w * 0.339f));
        RL_AppBar.setLayoutParams(params);
        AppBarLayout appbar = findViewById(R.id.appbar);
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of 0 means the app bar is fully expanded, so the collapsed title is
                // hidden; any scroll away from that position shows it.
                if (verticalOffset == 0)
                    findViewById(R.id.TV_Title).setVisibility(View.INVISIBLE);
                else
                    findViewById(R.id.TV_Title).setVisibility(View.VISIBLE);
            }
        });

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setVisibility(View.GONE);

        final ImageView IV_MainBanner = findViewById(R.id.IV_MainBanner);
        // The banner URL comes from a blocking SOAP call, so the call runs off the main thread and
        // the Glide load is posted back through the handler.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final C_Soap s = new C_Soap();
                try {
                    final String url = s.GetBannerUrl();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(IV_MainBanner);
                                Glide
                                        .with(MainActivity.this)
                                        .load(url)
                                        .into(imageViewTarget);
                            } catch (IllegalStateException ex) {
                                // Errors from the load are only printed, and the banner view keeps
                                // whatever it showed before.
                                ex.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure of the SOAP call falls back to the bundled banner drawable,
                    // loaded the same way on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(IV_MainBanner);
                                Glide
                                        .with(MainActivity.this)
                                        .load(R.drawable.banner)
                                        .into(imageViewTarget);
                            } catch (IllegalStateException ex) {
                                ex.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        thread.start();

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer sits at END gravity, so this button toggles that side; onKeyDown and
        // onNavigationItemSelected use the same gravity.
        findViewById(R.id.drawer_button).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(drawer.isDrawerOpen(Gravity.END))
                    drawer.closeDrawer(Gravity.END);
                else
                    drawer.openDrawer(Gravity.END);
            }
        });

        // Runs on its own thread, so the rest of onCreate does not wait for the update answer.
        this.CheckUpdate();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        this.LL_StoreContentContainer = findViewById(R.id.LL_StoreContentContainer);

        // App.gradeItems is set by Splash from its GetGrades call; each item becomes one view, and
        // every view receives the shared handler.
        for (C_GradeItem gradeItem : App.gradeItems) {
            CV_MainStoreGrade cv = new CV_MainStoreGrade(MainActivity.this, gradeItem,handler);
            LL_StoreContentContainer.addView(cv);
        }

        // A fixed 1200 ms delay that is not tied to any load finishing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Loading.showHide(false);
            }
        }, 1200);

        this.checkNewMessage();

        // App holds this listener statically; each new MainActivity replaces it, and onDestroy
        // sets it to null so App no longer holds a reference to a destroyed activity.
        App.listener = new App.NetworkStateListener() {
            @Override
            public void NetWorkStateChanged(boolean connected) {
                // Only a loss of connectivity triggers an action; reconnecting does nothing here.
                if (!connected) {
                    startActivity(A_Dialog.internetError(MainActivity.this));
                }
            }
        };
    }

    /**
     * Fetches the messages for the user's city, stores them, and opens A_Message when the newest
     * fetched id exceeds the first stored id, or when nothing was stored before.
     */
    private void checkNewMessage() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final C_Soap s = new C_Soap();
                try {
                    ArrayList<C_MessageItem> items = s.GetMessageItems(App.UserItem.cityId);
                    // A null or empty result leaves the stored messages untouched and opens
                    // nothing.
                    if(items != null && items.size() > 0){
                        Collections.sort(items, new Comparator<C_MessageItem>() {
                            @Override
                            public int compare(C_MessageItem m1, C_MessageItem m2) {
                                // Sorts by Id in descending order, so index 0 is the newest; for
                                // example, ids 3, 7, 5 become 7, 5, 3.
                                return m1.Id > m2.Id ? -1 : (m1.Id < m2.Id ) ? 1 : 0 ;
                            }
                        });

                        C_MessageItem item = items.get(0);
                        // The stored list is read before saveMessage writes the new items, so the
                        // comparison sees the previous state.
                        ArrayList<C_MessageItem> oldItems = C_DBHandler.getMessageItem(MainActivity.this);
                        C_DBHandler.saveMessage(MainActivity.this, items);
                        if(oldItems.size() > 0){
                            // For example, a first stored id of 5 and a newest fetched id of 7
                            // open the message screen, while equal ids do not.
                            if (oldItems.get(0).Id < item.Id)
                                startActivity(new Intent(MainActivity.this, A_Message.class));
                        }else if(oldItems.size() == 0)
                            startActivity(new Intent(MainActivity.this, A_Message.class));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.listener = null;
        try {
            // onComplete is registered only in startNewVersionDownload; without that registration
            // this call throws, and the exception is caught below.
            unregisterReceiver(onComplete);
        } catch (IllegalArgumentException e) {
            // the update download never started
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured font to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here by returning true; every other key goes to the default
        // handling.
        boolean res = true;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            final DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if(drawer.isDrawerOpen(Gravity.END)){
                drawer.closeDrawer(Gravity.END);
            }else{
                // a second back press within the timeout closes the activity
                if(tryToExit > 0)
                    finish();
                else{
                    // The first press only arms the exit and shows a toast, and the runnable
                    // disarms it after 2500 ms. For example, presses 1 s apart finish the
                    // activity, while presses 3 s apart give two warnings.
                    tryToExit ++;
                    Toast.makeText(
                            MainActivity.this,
                            "برای خروج دوباره دکمه را فشار دهید ...",
                            Toast.LENGTH_SHORT
                    ).show();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tryToExit = 0;
                        }
                    }, 2500);
                }
            }
        }else
            res = super.onKeyDown(keyCode, event);
        return res;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each menu id starts one destination. Afterwards the drawer is always closed and true is
        // returned, so the item is shown as selected.
        int id = item.getItemId();

        if (id == R.id.nav_camera) {
            startActivity(new Intent(MainActivity.this, A_Message.class));
        } else if (id == R.id.nav_slideshow) {
            String url = "http://portal.example";
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } else if (id == R.id.nav_manage) {
            Intent intent = new Intent(MainActivity.this, A_UserInfo.class);
            intent.putExtra("mustOpenLibrary", 0);
            startActivity(intent);
        } else if (id == R.id.nav_share) {
            try{
                PackageManager pm = this.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo( this.getPackageName(), 0);
                // Shares the installed package file itself, found through the app's
                // publicSourceDir, as an APK stream attachment.
                File srcFile = new File(ai.publicSourceDir);
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("application/vnd.android.package-archive");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(srcFile));
                startActivity(Intent.createChooser(share, "راهنمای تدریس معلمین"));
            }catch (Exception e){
                // A failure here, such as the package lookup throwing, is caught and only its
                // message is read, so the drawer still closes below.
                String err = e.getMessage();
            }
        } else if (id == R.id.nav_send) {
            String url = "https://t.me/example_channel";
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.END);
        return true;
    }

    /**
     * Asks the service for update info with argument 1. When the reported Version is above 1, it
     * starts the download on the main thread and opens an A_Dialog with the change notes.
     */
    private void CheckUpdate(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final C_Soap s = new C_Soap();
                try {
                    // Assigned on the worker thread; the posted runnable below reads it later on
                    // the main thread.
                    MainActivity.this.updateInfo = s.GetUpdateInfo(1);
                    if(MainActivity.this.updateInfo != null){
                        if(MainActivity.this.updateInfo.Version > 1){
                            // startNewVersionDownload touches the Loading view, so it is posted to
                            // the main thread instead of being called from this worker thread.
                            MainActivity.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.this.startNewVersionDownload();
                                }
                            });
                            Intent intent = new Intent(MainActivity.this, A_Dialog.class);
                            intent.putExtra("Title", updateInfo.Title);
                            // The message is a fixed notice line, then a heading line, then the
                            // server's Desc text; FinishTouch is passed to A_Dialog as false.
                            String msg = "یک نسخه جدید از فروشگاه آماده است، این به روزرسانی اجباری می باشد، لطفاً تا پایان فرآیند شکیبا باشید.\n";
                            msg += "تغییرات این نسخه:\n\n    \n";
                            msg += updateInfo.Desc;
                            intent.putExtra("Message", msg);
                            intent.putExtra("Type", 0);
                            intent.putExtra("FinishTouch", false);
                            MainActivity.this.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Shows the loading view and removes any earlier copy of the APK. Then, on a worker thread, it
     * registers onComplete and enqueues the download, storing the id that onComplete checks for.
     */
    private void startNewVersionDownload(){
        Loading.showHide(true);
        try{
            // Removes a previous copy at the installer's path so that a stale file is not left
            // there before the new download.
            File dlFile = new File(App.AppDir+"medutg_v2.apk");
            if(dlFile != null && dlFile.exists())
                dlFile.delete();
        }catch (Exception e){
            e.printStackTrace();
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(MainActivity.this.updateInfo.DownloadUrl));
                // Allows Wi-Fi and mobile data but not roaming; the file goes to the .medu
                // directory of public external storage under the same apk name.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setAllowedOverRoaming(false)
                        .setTitle(updateInfo.Title)
                        .setDescription("")
                        .setDestinationInExternalPublicDir(
                                ".medu",
                                "medutg_v2.apk"
                        );
                // Registered before enqueue so that no completion broadcast for this request can
                // arrive while the receiver is unregistered.
                registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                App.CurrentDownloadID = mgr.enqueue(request);
            }
        });
        thread.start();
    }
}
