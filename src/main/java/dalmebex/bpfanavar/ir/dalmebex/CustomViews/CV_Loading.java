/*
 * A loading overlay: it inflates a layout holding a frame-animated image and a label, swallows
 * every touch so views underneath can't be tapped while it shows, and showHide switches visibility
 * together with the animation.
 */
package dalmebex.bpfanavar.ir.dalmebex.CustomViews;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dalmebex.bpfanavar.ir.dalmebex.App;
import dalmebex.bpfanavar.ir.dalmebex.R;

public class CV_Loading extends LinearLayout {

    AnimationDrawable frameAnimation;

    public CV_Loading(Context context) {
        super(context);
        init(context);

    }

    public CV_Loading(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CV_Loading(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
       init(context);
    }


    private void init(Context context)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.cv_loading, this);
        ImageView loading = view.findViewById(R.id.IV_SplashLoading);
        TextView TV_Load = view.findViewById(R.id.TV_Load);
        // The layout's ImageView must carry an AnimationDrawable; any other drawable throws
        // ClassCastException here.
        frameAnimation = (AnimationDrawable) loading.getDrawable();

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // Returning true consumes the touch so it never reaches the views behind the
                // overlay.
                return true;
            }
        });
        TV_Load.setTypeface(App.font);

    }


    public void showHide(boolean show)
    {
        if(show)
        {
            setVisibility(VISIBLE);
            // Showing always calls start, even when the overlay is already visible.
            frameAnimation.start();

        }
        else
        {
            // Only a VISIBLE overlay is hidden; an INVISIBLE one is left as it is and its
            // animation is not stopped.
            if(getVisibility() == VISIBLE)
            {
                setVisibility(GONE);
                frameAnimation.stop(); // stop animation.
            }

        }
    }

}
