/*
 * Plays App.currentMovie's DownloadLink in a VideoView with standard media controls and keeps the
 * screen on while the window shows. App.currentMovie must be set before this activity starts.
 */
package dalmebex.bpfanavar.ir.dalmebex;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Streams the current movie from its link.
 */
public class VideoViewActivity extends AppCompatActivity {
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_video_view);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoView = findViewById(R.id.VideoView);
        // The link is parsed as it is, so it must be a full URI the media player can open.
        videoView.setVideoURI(Uri.parse(App.currentMovie.DownloadLink));
        videoView.setMediaController(new MediaController(this));
        videoView.requestFocus();
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pausing with the activity stops playback in the background. Any exception is only
            // logged.
            videoView.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
