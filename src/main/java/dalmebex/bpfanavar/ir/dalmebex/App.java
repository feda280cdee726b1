/*
 * Keeps the state the screens share in static fields: the app folder, open database, user, grades,
 * current movie and download, and the titles picked last. onCreate sets AppDir when the process
 * starts. The helpers read display metrics and external storage, and copyAsset writes a bundled
 * file, such as the database, into a folder.
 */
package dalmebex.bpfanavar.ir.dalmebex;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import dalmebex.bpfanavar.ir.dalmebex.DBHandler.C_Database;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_GradeItem;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_Movie;
import dalmebex.bpfanavar.ir.dalmebex.WebServices.C_UserItem;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The application: state shared by the screens, and small helpers.
 */
public class App extends Application {

    public interface NetworkStateListener {
        void NetWorkStateChanged(boolean connected);
    }

    /** The app's folder on external storage, ending in "/"; downloads land in it too. */
    public static String AppDir = "";
    /**
     * Used both as the asset's name and as the file name inside AppDir.
     */
    public static String DataBaseName = "medu.db";
    public static C_Database DataBase;
    public static C_UserItem UserItem = new C_UserItem();
    public static ArrayList<C_GradeItem> gradeItems = new ArrayList<>();
    public static C_Movie currentMovie;
    /** -1 while no download runs. */
    public static long CurrentDownloadID = -1;
    public static int CurrentDownloadItemID = 0;
    public static Typeface font;
    public static NetworkStateListener listener;
    public static String GradeTitle = "";
    public static String LessonTitle = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Every path built from AppDir, such as AppDir + DataBaseName, relies on the trailing
        // slash.
        AppDir = Environment.getExternalStorageDirectory().getPath() + "/.medu/";
    }

    public static int GetScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int GetScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The screen's diagonal in inches. */
    public static double getDeviceLCDSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels divided by pixels per inch give inches on each axis. For example, 1080 by 2340 px
        // at 420 dpi gives about 2.57 by 5.57 in, for a diagonal of about 6.14 in.
        double x = dm.widthPixels / dm.xdpi;
        double y = dm.heightPixels / dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }

    /** Free space of external storage in MB. */
    public static long AvailableSpaceMb() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Integer division rounds down, so 1.5 MB free reports 1.
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    /** Copies the asset file Name into the folder Dir, under the same name. */
    public static void copyAsset(Context context, String Dir, String Name) {
        // Both streams close through try-with-resources. An IOException is only logged, so the
        // caller gets no sign that the copy failed.
        try (InputStream in = context.getAssets().open(Name);
             OutputStream out = new FileOutputStream(Dir + Name)) {
            // Each write uses only the count just read, so a short last chunk adds no stray bytes.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
