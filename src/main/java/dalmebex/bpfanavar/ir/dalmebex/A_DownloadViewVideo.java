/*
 * Plays the current movie, App.currentMovie, from local storage, downloading it first through the
 * system DownloadManager when no usable copy exists. The progress view tracks the enqueued
 * download by its id. The first success, failure or cancel callback either starts playback or
 * deletes the file and shows an error. App.CurrentDownloadID is shared with the rest of the app,
 * with -1 meaning "no download in flight." If enqueue fails while a network connection exists, a
 * dialog is shown whose return opens the settings for the downloads provider app.
 */
package dalmebex.bpfanavar.ir.dalmebex;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ayz4sci.androidfactory.DownloadProgressView;

import dalmebex.bpfanavar.ir.dalmebex.Classes.C_NetworkUtil;

import java.io.File;

public class A_DownloadViewVideo extends AppCompatActivity {
    DownloadProgressView downloadProgressView;
    /**
     * This is the request code of the dialog whose return, OK or not, leads to
     * enableDownloadManager().
     */
    final int REQ_EnableDM = 126;
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_download_view_video);
        downloadProgressView = findViewById(R.id.downloadProgressView);
        File vid = new File(App.AppDir + "Videos/" + App.currentMovie.Title + ".mp4");
        // A file of 1000 bytes or less counts as unusable. handleDownload deletes it and downloads
        // it again.
        if (vid != null && vid.exists() && vid.length() > 1000)
            playVideo();
        else handleDownload(vid);
    }

    //-----------------------------------------------------------------------------------
    private void handleDownload(File dlFile) {
        try {
            // Any leftover partial file is removed before a new download is queued.
            if (dlFile != null && dlFile.exists())
                dlFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With under 90 MB free, only a dialog is shown. No download is queued and this screen
        // stays open behind it.
        if (App.AvailableSpaceMb() < 90) {
            Intent i = new Intent(this, A_Dialog.class);
            i.putExtra("Title", getString(R.string.low_space));
            i.putExtra("Message", getString(R.string.low_space_desc));
            i.putExtra("Type", 0);
            i.putExtra("FinishTouch", false);
            startActivity(i);
        } else {
            try {
                DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(App.currentMovie.DownloadLink));
                // The download is allowed on Wi-Fi or mobile data but not while roaming. The file
                // is named after the movie title, in the same way the local path is built.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE).setAllowedOverRoaming(false).setTitle(App.currentMovie.Title).setDescription("").setDestinationInExternalPublicDir("/.medu/Videos/", App.currentMovie.Title + ".mp4");
                // The id is stored in App so the progress listener can act once and then mark the
                // download as finished with -1.
                App.CurrentDownloadID = mgr.enqueue(request);
                App.CurrentDownloadItemID = App.currentMovie.Id;
                setProgressBar();
            } catch (Exception e) {
                // 0: no network connection
                if (C_NetworkUtil.getConnectivityStatus(this) == 0) {
                    Intent i = new Intent(this, A_Dialog.class);
                    i.putExtra("Title", getString(R.string.error));
                    i.putExtra("Message", getString(R.string.check_connection));
                    i.putExtra("Type", 0);
                    i.putExtra("FinishTouch", false);
                    startActivity(i);
                    finish();
                } else {
                    e.printStackTrace();
                    Intent i = new Intent(this, A_Dialog.class);
                    i.putExtra("Title", getString(R.string.attention));
                    i.putExtra("Message", getString(R.string.enable_dl_manager));
                    i.putExtra("Type", 0);
                    i.putExtra("FinishTouch", false);
                    // onActivityResult ignores the result code, so both OK and Cancel on this
                    // dialog go on to the settings screen.
                    startActivityForResult(i, REQ_EnableDM);
                }

            }
        }
    }

    //-----------------------------------------------------------------------------------
    private void playVideo() {
        findViewById(R.id.RL_PG).setVisibility(View.GONE);
        videoView = findViewById(R.id.VideoView);
        videoView.setVideoURI(Uri.parse(App.AppDir + "Videos/" + App.currentMovie.Title + ".mp4"));
        videoView.setMediaController(new MediaController(this));
        videoView.requestFocus();
        videoView.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_EnableDM:
                enableDownloadManager();
                break;
            default:
                break;
        }
    }

    private void enableDownloadManager() {
        try {
            // This tries the downloads provider's app-details page first. If no activity can
            // handle it, the general app list is opened instead. Either way this screen then
            // finishes.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            startActivity(intent);
        }
        finish();
    }

    private void setProgressBar() {
        // Each callback first checks that CurrentDownloadID is not -1 and then resets it to -1.
        // That way only the first terminal callback for a download plays the video or shows the
        // error.
        downloadProgressView.show(App.CurrentDownloadID, new DownloadProgressView.DownloadStatusListener() {
            @Override
            public void downloadFailed(int reason) {
                if (App.CurrentDownloadID != -1) {
                    App.CurrentDownloadID = -1;
                    ShowErrorDialog();

                }

            }

            @Override
            public void downloadSuccessful() {
                if (App.CurrentDownloadID != -1) {
                    App.CurrentDownloadID = -1;
                    playVideo();

                }

            }

            @Override
            public void downloadCancelled() {
                if (App.CurrentDownloadID != -1) {
                    App.CurrentDownloadID = -1;
                    ShowErrorDialog();

                }

            }

        });
    }

    private void ShowErrorDialog() {
        // The partial file at the local playback path is removed so the next open triggers a fresh
        // download rather than a play attempt.
        File dlFile = new File(App.AppDir + "Videos/" + App.currentMovie.Title + ".mp4");
        if (dlFile != null && dlFile.exists())
            try {
                dlFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        Intent i = new Intent(this, A_Dialog.class);
        i.putExtra("Title", "خطا");
        i.putExtra("Message", "مشکل در دریافت فایل، لطفاً اتصال اینترنت خود را چک کنید!");
        i.putExtra("Type", 0);
        i.putExtra("FinishTouch", false);
        startActivity(i);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // videoView stays null until playVideo() runs, so pausing during a download does nothing.
        if (videoView != null) try {
            videoView.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
