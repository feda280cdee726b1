/*
 * Covers what happens after a movie is chosen, with App.currentMovie set by hand: the screen that
 * offers download or stream, A_DownloadViewVideo, which downloads into the Videos folder and then
 * plays, and the forced update that downloads an apk and opens the installer. Robolectric shadows
 * stand in for DownloadManager and free space, so a download finishes only when a test sets its
 * status. LegacyStorage makes public-directory destinations land under the external storage root.
 * The last test starts its own service and stops it at the end.
 */
package dalmebex.bpfanavar.ir.dalmebex;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;

import dalmebex.bpfanavar.ir.dalmebex.Services.C_Movie;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forced update, download or stream, and download and play. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoTest.LegacyStorage.class)
public class VideoTest {

    /**
     * External storage as Android gives it to an app that targets SDK 23: a public directory of
     * any name, where Robolectric takes only the standard ones.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorage extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        DownloadManager.Request request;

        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // dirType is used as a plain folder name under external storage, and the folder is
            // created first so the destination exists.
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            dir.mkdirs();
            // The destination becomes subPath inside that folder, as a file URI.
            return request.setDestinationUri(Uri.withAppendedPath(Uri.fromFile(dir), subPath));
        }
    }
    /**
     * The path a download of the current movie is expected to use: Videos/ under App.AppDir, named
     * after the movie's title with .mp4.
     */
    File movieFile;

    @Before
    public void setUp() {
        Fixture.install();
        App.currentMovie = new C_Movie();
        App.currentMovie.Id = 111;
        App.currentMovie.Title = "شمارش تا ده";
        // The tests never fetch this link; they finish downloads by setting their status.
        App.currentMovie.DownloadLink = "http://localhost:1/videos/111.mp4";
        movieFile = new File(App.AppDir + "Videos/" + App.currentMovie.Title + ".mp4");
    }

    static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) Fixture.context().getSystemService(android.content.Context.DOWNLOAD_SERVICE));
    }

    /**
     * Registers 1<<20 total blocks and mb * 256 free and available blocks; at ShadowStatFs's
     * 4096-byte block size that is mb MiB free, e.g. 200 gives 51200 blocks.
     */
    static void freeSpaceMb(int mb) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getPath(), 1 << 20, mb * 256, mb * 256);
    }

    /**
     * A video counts as playing when its shadow holds the expected URI string and its state is
     * START.
     */
    static void assertPlays(VideoView video, String uri) {
        assertEquals(uri, shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void askScreenStreamsDownloadsOrClosesOnAnOutsideTouch() throws Exception {
        A_AskDownloadStrean ask = Robolectric.buildActivity(A_AskDownloadStrean.class).setup().get();
        // Download starts A_DownloadViewVideo; stream starts a player intent and closes the ask
        // screen.
        ask.findViewById(R.id.LL_download).performClick();
        assertEquals(A_DownloadViewVideo.class.getName(), shadowOf(ask).getNextStartedActivity().getComponent().getClassName());
        ask.findViewById(R.id.LL_stream).performClick();
        Intent stream = shadowOf(ask).getNextStartedActivity();
        assertTrue(ask.isFinishing());
        // The stream intent is fed to VideoViewActivity, which must play the movie's link
        // directly.
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, stream).setup().get();
        assertPlays(player.videoView, App.currentMovie.DownloadLink);

        A_AskDownloadStrean again = Robolectric.buildActivity(A_AskDownloadStrean.class).setup().get();
        // A touch on the root layout keeps the screen open; a touch on RL_Dummy closes it.
        again.findViewById(R.id.rootLayout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertFalse(again.isFinishing());
        again.findViewById(R.id.RL_Dummy).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(again.isFinishing());
    }

    @Test
    public void aMissingMovieIsDownloadedIntoTheAppFolderThenPlayed() throws Exception {
        freeSpaceMb(200);
        A_DownloadViewVideo activity = Robolectric.buildActivity(A_DownloadViewVideo.class).setup().get();
        // Setup enqueues the download and records its id in App.CurrentDownloadID.
        long id = App.CurrentDownloadID;
        DownloadManager.Request request = downloads().getRequest(id);
        assertEquals(movieFile.getPath(), shadowOf(request).getDestination().getPath());
        // After 600 ms with no status change, the same download must still be current.
        Fixture.runUntil(() -> false, 600);
        assertEquals(id, App.CurrentDownloadID);

        // Writes the file the download would produce before marking it successful.
        try (FileOutputStream out = new FileOutputStream(movieFile)) {
            out.write(new byte[2000]);
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Success resets CurrentDownloadID to -1 within 2 seconds and plays the local file.
        assertTrue(Fixture.runUntil(() -> App.CurrentDownloadID == -1, 2000));
        assertPlays(activity.videoView, App.AppDir + "Videos/" + App.currentMovie.Title + ".mp4");
    }

    @Test
    public void aFailedDownloadIsDeletedAndReported() throws Exception {
        freeSpaceMb(200);
        A_DownloadViewVideo activity = Robolectric.buildActivity(A_DownloadViewVideo.class).setup().get();
        // Leaves a 10-byte file at the destination, which the failure must delete.
        try (FileOutputStream out = new FileOutputStream(movieFile)) {
            out.write(new byte[10]);
        }
        shadowOf(downloads().getRequest(App.CurrentDownloadID)).setStatus(DownloadManager.STATUS_FAILED);
        Intent dialog = Fixture.started(A_Dialog.class, 2000);
        assertEquals("خطا", dialog.getStringExtra("Title"));
        assertFalse(movieFile.exists());
        // The failure shows an error dialog, removes the file and finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lowSpaceShowsItsDialogAndADownloadedMoviePlays() throws Exception {
        // 200 MiB is enough for a download but 50 MiB is not, so this launch shows the low-space
        // dialog and enqueues nothing.
        freeSpaceMb(50);
        A_DownloadViewVideo low = Robolectric.buildActivity(A_DownloadViewVideo.class).setup().get();
        assertEquals(low.getString(R.string.low_space), shadowOf(low).getNextStartedActivity().getStringExtra("Title"));
        assertEquals(0, downloads().getRequestCount());

        try (FileOutputStream out = new FileOutputStream(movieFile)) {
            out.write(new byte[2000]);
        }
        // Once the file exists, a new activity plays it from disk even with little space.
        A_DownloadViewVideo local = Robolectric.buildActivity(A_DownloadViewVideo.class).setup().get();
        assertPlays(local.videoView, movieFile.getPath());
    }

    @Test
    public void forcedUpdateDownloadsTheApkIntoTheAppFolderAndOpensTheInstaller() throws Exception {
        // Starts a separate service from the update configuration, whose answers make MainActivity
        // show the update dialog; destroyed in finally so it never outlives the test.
        Process service = Fixture.startService("src/test/resources/update-service.xml");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals("نسخه ۲", Fixture.started(A_Dialog.class, 10000).getStringExtra("Title"));
            // After the dialog the update download is enqueued, which sets CurrentDownloadID to a
            // real id.
            assertTrue(Fixture.runUntil(() -> App.CurrentDownloadID != -1, 5000));
            File apk = new File(App.AppDir + "medutg_v2.apk");
            assertEquals(apk.getPath(), shadowOf(downloads().getRequest(App.CurrentDownloadID)).getDestination().getPath());

            // The completion broadcast for that id must start an ACTION_VIEW intent for the apk
            // file URI with the package-archive type, which is what opens the installer.
            main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, App.CurrentDownloadID));
            Intent installer = Fixture.started(1000);
            assertEquals(Intent.ACTION_VIEW, installer.getAction());
            assertEquals(Uri.fromFile(apk), installer.getData());
            assertEquals("application/vnd.android.package-archive", installer.getType());
        } finally {
            service.destroy();
        }
    }
}
