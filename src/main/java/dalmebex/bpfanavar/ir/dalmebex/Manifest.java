/*
 * String constants for permission names; Splash checks WRITE_EXTERNAL_STORAGE through this class
 * before it prepares the app's storage.
 */
package dalmebex.bpfanavar.ir.dalmebex;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_NETWORK_STATE = "android.permission.ACCESS_NETWORK_STATE";
        public static final String INTERNET = "android.permission.INTERNET";
        public static final String STATUS_BAR_SERVICE = "android.permission.STATUS_BAR_SERVICE";
        public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    }
}
