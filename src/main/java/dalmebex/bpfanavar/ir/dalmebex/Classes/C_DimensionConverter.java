/*
 * Converts dp to pixels with the system density, rounded: 10 dp at density 2.625 gives 26.
 */
package dalmebex.bpfanavar.ir.dalmebex.Classes;

import android.content.res.Resources;

public class C_DimensionConverter {

    public static int DpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
