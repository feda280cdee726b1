/*
 * Shows the stored messages loaded from the database one at a time, with Next and Prev buttons
 * that step an index through the list. It starts at the last item in the list. The index and the
 * list are shared by the click handlers, setMessage and checkNextPrevVisibility. Every change of
 * the index is followed by setMessage and a visibility refresh. With no messages, only a fixed "no
 * messages" title is shown and no click handlers are set.
 */
package dalmebex.bpfanavar.ir.dalmebex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import dalmebex.bpfanavar.ir.dalmebex.DBHandler.C_DBHandler;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_MessageItem;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class A_Message extends AppCompatActivity {
    ImageView MImage;
    TextView Title;
    TextView Desc;
    TextView Link;
    TextView Next;
    TextView Prev;
    /**
     * This is the position in messageItems of the message on screen. It stays within 0 to size-1
     * whenever messages exist.
     */
    int CurrentIndex = 0;
    ArrayList<C_MessageItem> messageItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("sans.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.a_message);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MImage = findViewById(R.id.MImage);
        Title = findViewById(R.id.Title);
        Desc = findViewById(R.id.Desc);
        Link = findViewById(R.id.Link);
        Next = findViewById(R.id.Next);
        Prev = findViewById(R.id.Prev);

        messageItems = C_DBHandler.getMessageItem(this);
        if (messageItems.size() > 0) {
            // Display starts at the end of the list. For example, 5 items start at index 4, where
            // Next is hidden and only Prev is offered.
            CurrentIndex = messageItems.size() - 1;
            setMessage(messageItems.get(CurrentIndex));
            checkNextPrevVisibility();
            Next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bounds checks keep the index inside the list, even though the hidden
                    // buttons are also disabled.
                    if (CurrentIndex < messageItems.size() - 1) {
                        CurrentIndex++;
                        setMessage(messageItems.get(CurrentIndex));
                        checkNextPrevVisibility();
                    }
                }
            });
            Prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CurrentIndex > 0) {
                        CurrentIndex--;
                        setMessage(messageItems.get(CurrentIndex));
                        checkNextPrevVisibility();
                    }
                }
            });
        } else {
            MImage.setVisibility(View.GONE);
            Desc.setVisibility(View.GONE);
            Link.setVisibility(View.GONE);
            Next.setVisibility(View.GONE);
            Prev.setVisibility(View.GONE);
            Title.setText("پیامی برای نمایش وجود ندارد!");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * For example, with 3 items: index 0 hides Prev; index 1 shows both buttons; index 2 hides
     * Next. INVISIBLE keeps the button's space in the layout. With a single item, both buttons
     * become GONE instead, so no empty space is kept.
     */
    private void checkNextPrevVisibility() {
        if (CurrentIndex < 1) {
            Prev.setVisibility(View.INVISIBLE);
            Prev.setEnabled(false);
        } else {
            Prev.setVisibility(View.VISIBLE);
            Prev.setEnabled(true);
        }
        if (CurrentIndex >= messageItems.size() - 1) {
            Next.setVisibility(View.INVISIBLE);
            Next.setEnabled(false);
        } else {
            Next.setVisibility(View.VISIBLE);
            Next.setEnabled(true);
        }
        if (messageItems.size() == 1) {
            Next.setVisibility(View.GONE);
            Prev.setVisibility(View.GONE);
        }
    }

    private void setMessage(final C_MessageItem messageItem) {
        // An empty string hides the matching view, so a message can show any subset of image,
        // title, description and link.
        if (messageItem.ImageUrl.length() > 0) {
            MImage.setVisibility(View.VISIBLE);
            try {
                // IllegalStateException from the load is ignored without logging. Any other
                // exception is printed and the view stays visible.
                Glide.with(this).load(messageItem.ImageUrl).into(MImage);
            } catch (IllegalStateException ise) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else MImage.setVisibility(View.GONE);
        if (messageItem.Title.length() > 0) {
            Title.setVisibility(View.VISIBLE);
            Title.setText(messageItem.Title);
        }
        else Title.setVisibility(View.GONE);
        if (messageItem.Desc.length() > 0) {
            Desc.setVisibility(View.VISIBLE);
            Desc.setText(messageItem.Desc);
        }
        else Desc.setVisibility(View.GONE);
        if (messageItem.LinkTitle.length() > 0) {
            Link.setVisibility(View.VISIBLE);
            Link.setText(messageItem.LinkTitle);
            // The listener is replaced on each call and captures this message's LinkUrl, so a tap
            // opens the link of the message now shown.
            Link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(messageItem.LinkUrl));
                    startActivity(browserIntent);
                }
            });
        } else Link.setVisibility(View.GONE);
    }
}
