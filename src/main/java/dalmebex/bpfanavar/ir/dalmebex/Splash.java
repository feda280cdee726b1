/*
 * Startup screen: it stops unless the device has a network connection, then makes sure storage
 * permission is granted (asking at runtime on API 23 and later) before prepareApp runs. prepareApp
 * creates the app directories and copies the bundled database on first run. It then opens the
 * database through DatabaseManager, loads the stored user and fetches the grades on a worker
 * thread. After a 2 s pause it routes to A_UserInfo when the user has no personalId, or to
 * MainActivity otherwise, and finishes; a failed fetch shows the internet error dialog instead.
 */
package dalmebex.bpfanavar.ir.dalmebex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import dalmebex.bpfanavar.ir.dalmebex.Classes.C_NetworkUtil;
import dalmebex.bpfanavar.ir.dalmebex.DBHandler.C_DBHandler;
import dalmebex.bpfanavar.ir.dalmebex.DBHandler.C_Database;
import dalmebex.bpfanavar.ir.dalmebex.DBHandler.DatabaseManager;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_Soap;

import java.io.File;

public class Splash extends AppCompatActivity {

    Handler handler = new Handler();
    /**
     * Request code that onRequestPermissionsResult uses to recognise the storage permission
     * answer.
     */
    final int REQ_EXTStorage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.a_splash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A status of 0 opens the internet error dialog and ends the splash without preparing
        // anything.
        if(C_NetworkUtil.getConnectivityStatus(Splash.this) == 0){
            startActivity(A_Dialog.internetError(Splash.this));
            finish();
        } else {
            // When the permission has to be requested, this returns false and prepareApp runs
            // later from onRequestPermissionsResult.
            if(isStoragePermissionGranted()){
                prepareApp();
            }
        }
    }

    private void prepareApp(){
        App.font = Typeface.createFromAsset(getAssets(), "sans.ttf");
        File dir = new File(App.AppDir);
        if(!dir.exists())
            dir.mkdir();

        File videoDir = new File(App.AppDir+"Videos");
        if(!videoDir.exists())
            videoDir.mkdir();

        // The database is copied from assets only when the file is missing, so an existing
        // database file is kept.
        File db = new File(App.AppDir+ App.DataBaseName);
        if(!db.exists())
            App.copyAsset(Splash.this, App.AppDir, App.DataBaseName);

        C_Database db1 = new C_Database(Splash.this, App.AppDir+App.DataBaseName);
        DatabaseManager.initializeInstance(db1);
        App.UserItem = C_DBHandler.getUserItem(Splash.this);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final C_Soap s = new C_Soap();
                try {
                    // Grades are stored on App, where MainActivity builds its list from them.
                    App.gradeItems = s.GetGrades();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty personalId counts as no registered user.
                            if(App.UserItem.personalId == null || App.UserItem.personalId.length() == 0)
                                startActivity(new Intent(Splash.this, A_UserInfo.class));
                            else
                                startActivity(new Intent(Splash.this, MainActivity.class));
                            finish();
                        }
                    }, 2000);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(A_Dialog.internetError(Splash.this));
                            finish();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // The answer arrives asynchronously in onRequestPermissionsResult with
                // REQ_EXTStorage as its request code.
                ActivityCompat.requestPermissions(Splash.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_EXTStorage);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQ_EXTStorage:
                // Any answer other than a single granted result finishes the splash, including the
                // empty array a cancelled request returns.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    prepareApp();
                } else
                    finish();
        }
    }
}
