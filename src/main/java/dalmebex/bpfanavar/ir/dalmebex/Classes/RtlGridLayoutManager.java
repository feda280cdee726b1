package dalmebex.bpfanavar.ir.dalmebex.Classes;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A vertical grid laid out right to left.
 */
public class RtlGridLayoutManager extends GridLayoutManager {

    public RtlGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    protected boolean isLayoutRTL() {
        return true;
    }
}
