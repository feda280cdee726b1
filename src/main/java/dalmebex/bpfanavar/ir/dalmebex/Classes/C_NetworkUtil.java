/*
 * Asks the ConnectivityManager for the active network and turns its state into an int flag.
 */
package dalmebex.bpfanavar.ir.dalmebex.Classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class C_NetworkUtil {

    /** 1 while a connection is up, 0 when there is none. */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A missing active network and one that is present but not connected both give 0.
        return activeNetwork != null && activeNetwork.isConnected() ? 1 : 0;
    }
}
