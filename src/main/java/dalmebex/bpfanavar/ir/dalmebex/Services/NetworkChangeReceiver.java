/*
 * Broadcast receiver that passes connectivity changes to the shared App.listener. It reports true
 * whenever C_NetworkUtil returns a nonzero status.
 */
package dalmebex.bpfanavar.ir.dalmebex.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dalmebex.bpfanavar.ir.dalmebex.App;
import dalmebex.bpfanavar.ir.dalmebex.Classes.C_NetworkUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // With no listener registered, the event is ignored.
        if (App.listener != null) {
            // a status of 0 means no connection
            App.listener.NetWorkStateChanged(C_NetworkUtil.getConnectivityStatus(context) != 0);
        }

    }

}
