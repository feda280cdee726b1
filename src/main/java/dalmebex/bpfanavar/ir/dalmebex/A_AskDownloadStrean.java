/*
 * Shows a small animated popup that asks whether to download the current video or stream it. The
 * content is scaled to the screen width and given a minimum size of 400 by 300. Any touch on the
 * backdrop closes the popup. Download opens A_DownloadViewVideo and leaves this popup in the back
 * stack underneath it. Stream opens VideoViewActivity and closes the popup.
 */
package dalmebex.bpfanavar.ir.dalmebex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class A_AskDownloadStrean extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_ask_download_strean);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        overridePendingTransition(R.anim.scale_in, R.anim.abc_slide_out_top);
        RelativeLayout RL_Dummy=findViewById(R.id.RL_Dummy);
        RelativeLayout mainRootLayout=findViewById(R.id.mainrootLayout);
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        RL_Dummy.startAnimation(fadeIn);
        RelativeLayout rl=findViewById(R.id.rootLayout);
        int W=App.GetScreenWidth(this);
        // The content is scaled to 92% of the width ratio against a 420-wide design. For example,
        // W=840 gives 2 × 0.92 = 1.84, and W=420 gives 0.92.
        float Scale=(W/420f)*.92f;
        rl.setScaleX(Scale);
        rl.setScaleY(Scale);
        int H=App.GetScreenHeight(this);
        // On short screens the root is forced to 300 tall, and a negative top margin centres it.
        // For example, H=240 gives a topMargin of (240-300)/2 = -30. The cast requires the root's
        // parent to be a FrameLayout.
        if (H<300){
            mainRootLayout.getLayoutParams().height=300;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainRootLayout.getLayoutParams();
            params.topMargin = (H-300)/2;
        }
        // On narrow screens the root is likewise forced to 400 wide. For example, W=360 gives a
        // leftMargin of -20, so the overflow is split evenly across both sides.
        if (W<400) {
            mainRootLayout.getLayoutParams().width = 400;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainRootLayout.getLayoutParams();
            params.leftMargin = (W-400)/2;
        }
        // Every touch event the backdrop receives closes the popup with the slide-in and scale-out
        // transition, not just ACTION_DOWN.
        RL_Dummy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    overridePendingTransition(R.anim.abc_slide_in_top, R.anim.scale_out);
                }

                finish();
                overridePendingTransition(R.anim.abc_slide_in_top, R.anim.scale_out);
                return true;
            }
        });
        // Returning true consumes every touch that reaches the content view, so such touches go no
        // further.
        rl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        findViewById(R.id.LL_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(A_AskDownloadStrean.this, A_DownloadViewVideo.class));
            }
        });
        // Unlike download, stream finishes the popup, so backing out of the player skips it.
        findViewById(R.id.LL_stream).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(A_AskDownloadStrean.this, VideoViewActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // The transition is set after super.onBackPressed() so it applies to the finish that call
        // starts.
        overridePendingTransition(R.anim.abc_slide_in_top, R.anim.scale_out);
    }
}
