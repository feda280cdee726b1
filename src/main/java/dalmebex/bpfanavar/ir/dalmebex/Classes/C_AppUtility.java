/*
 * Static helpers over the PackageManager: read the version name or code of this or another
 * package, fetch a package's info or launch intent, test whether a package is installed, and
 * enable or disable a launcher component of this app. Each call looks up the PackageManager afresh
 * from the given Context, so nothing is cached between calls.
 */
package dalmebex.bpfanavar.ir.dalmebex.Classes;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class  C_AppUtility
{

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static String VersionName(Context context)
            throws PackageManager.NameNotFoundException {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = manager.getPackageInfo(
                context.getPackageName(), 0);
        return info.versionName;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static int VersionCode(Context context,String PackageName)
            throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(PackageName, 0);
        return info.versionCode;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static PackageInfo OtherAppVersionInfo(String PackageName,Context context)
            throws PackageManager.NameNotFoundException {
        PackageManager manager = context.getPackageManager();
        return manager.getPackageInfo(PackageName, 0);
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static Intent GetLaunchActivity(String PackageName,Context context)
            throws PackageManager.NameNotFoundException {
        PackageManager manager = context.getPackageManager();
        return manager.getLaunchIntentForPackage(PackageName);
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean isPackageInstalled(String PackageName,Context context) {
        boolean found = true;
        try
        {
            PackageManager manager = context.getPackageManager();
            manager.getPackageInfo(PackageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void HideAppIcon(Context context,String appLauncher)
    {
        PackageManager p = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, appLauncher); // activity which is first time open in manifiest file which is declare as <category android:name="android.intent.category.LAUNCHER" />
        p.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP);
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void VisibleAppIcon(Context context,String appLauncher)
    {
        PackageManager p = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, appLauncher); // activity which is first time open in manifiest file which is declare as <category android:name="android.intent.category.LAUNCHER" />
        p.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_ENABLED , PackageManager.DONT_KILL_APP);
    }


}
