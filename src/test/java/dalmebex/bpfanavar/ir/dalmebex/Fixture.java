package dalmebex.bpfanavar.ir.dalmebex;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import dalmebex.bpfanavar.ir.dalmebex.DBHandler.C_Database;
import dalmebex.bpfanavar.ir.dalmebex.DBHandler.DatabaseManager;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_MessageItem;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_Soap;
import dalmebex.bpfanavar.ir.dalmebex.WebServices.C_UserItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the stand-in service of stubs/, a fresh install, and running the main looper. */
public class Fixture {

    /** Starts the stand-in service on a free port with dataFile and points C_Soap at it. */
    public static Process startService(String dataFile) throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process service = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/SoapService.java", dataFile, String.valueOf(port)).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(service.getInputStream())).readLine();
        if (line == null || !line.contains("listening"))
            throw new IllegalStateException("the stand-in service did not start: " + line);
        C_Soap.ServiceUrl = "http://localhost:" + port + "/Service.asmx";
        return service;
    }

    public static Process startService() throws Exception {
        return startService("stubs/service-data.xml");
    }

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clears the shared state that an earlier test left in App. */
    public static void reset() {
        App.DataBase = null;
        App.UserItem = new C_UserItem();
        App.gradeItems = new ArrayList<>();
        App.listener = null;
        App.currentMovie = null;
        App.CurrentDownloadID = -1;
    }

    /** A fresh install as Splash leaves it: the app folder with the empty asset database, open. */
    public static void install() {
        reset();
        new File(App.AppDir + "Videos").mkdirs();
        App.copyAsset(context(), App.AppDir, App.DataBaseName);
        DatabaseManager.initializeInstance(new C_Database(context(), App.AppDir + App.DataBaseName));
    }

    /** Messages with the given ids, titled "پیام id", each linking to http://portal.example/id. */
    public static ArrayList<C_MessageItem> messages(int... ids) {
        ArrayList<C_MessageItem> items = new ArrayList<>();
        for (int id : ids) {
            C_MessageItem item = new C_MessageItem();
            item.Id = id;
            item.Title = "پیام " + id;
            item.LinkUrl = "http://portal.example/" + id;
            items.add(item);
        }
        return items;
    }

    /** Runs the main looper, in real time too, until condition holds or millis pass. */
    public static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return true;
    }

    /** The next activity intent the app starts for the class named by cls, within millis. */
    public static Intent started(Class<?> cls, long millis) throws InterruptedException {
        final Intent[] found = new Intent[1];
        runUntil(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName()))
                    found[0] = next;
            return found[0] != null;
        }, millis);
        return found[0];
    }

    /** The next intent the app starts, within millis. */
    public static Intent started(long millis) throws InterruptedException {
        final Intent[] found = new Intent[1];
        runUntil(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        return found[0];
    }
}
