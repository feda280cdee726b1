/*
 * A reusable dialog-styled activity whose text and buttons come entirely from the extras Title,
 * Message, Type and FinishTouch. Type 0 hides Cancel. FinishTouch decides whether a touch outside
 * dismisses it. OK returns RESULT_OK, so callers using startActivityForResult can tell OK apart
 * from other exits. The Calligraphy font setup and the context wrap in attachBaseContext together
 * give the views the sans.ttf default font.
 */
package dalmebex.bpfanavar.ir.dalmebex;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class A_Dialog extends AppCompatActivity {

    /** The internet error: OK only, and a touch outside keeps it open. */
    public static Intent internetError(Context context) {
        Intent intent = new Intent(context, A_Dialog.class);
        intent.putExtra("Title", "خطای اینترنت");
        intent.putExtra("Message", "لطفاً از اتصال دستگاه خود به اینترنت اطمینان حاصل فرمایید.");
        intent.putExtra("Type", 0);
        intent.putExtra("FinishTouch", false);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The global Calligraphy default is set again on every create, before setContentView
        // inflates the views.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("sans.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        // View.setLayoutDirection exists only from API 17, so on older devices the layout keeps
        // its default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setContentView(R.layout.activity_a_dialog);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        String Title = intent.getStringExtra("Title");
        String Message = intent.getStringExtra("Message");
        // Only 0 hides Cancel. A missing extra defaults to 1, which keeps both buttons.
        int Type = intent.getIntExtra("Type", 1);
        // The default is true, so callers that omit the extra get a dialog that a touch outside
        // dismisses.
        boolean finishOnTouch = intent.getBooleanExtra("FinishTouch", true);
        setFinishOnTouchOutside(finishOnTouch);
        ((TextView) findViewById(R.id.TV_Title)).setText(Title);
        ((TextView) findViewById(R.id.TV_Message)).setText(Message);
        TextView Cancel = findViewById(R.id.TV_Cancel);
        if (Type == 0) Cancel.setVisibility(View.GONE);
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.TV_OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel and back leave the result as RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
