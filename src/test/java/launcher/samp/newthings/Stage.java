/*
 * Shared fixtures for the launcher tests. Served, as a JUnit rule, resets the fixed game folder
 * and App's static fields before and after each test, and runs a WebServer over a fresh temporary
 * folder. write, read and zip place files there or under GAME. bindFileDownloader must run before
 * any activity that downloads, and waitFor pumps the main looper while background threads run in
 * real time.
 */
package launcher.samp.newthings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;


import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.WebServer;

/**
 * What the launcher's tests share: the paths the code names, cleared before each test; the web
 * stand-in over a temporary folder; FileDownloader's service bound the way Robolectric needs.
 */
public final class Stage {
    /**
     * The absolute path the app itself writes to. reset deletes the whole tree so tests share
     * nothing through it.
     */
    public static final File GAME = new File("/storage/emulated/0/Android/newthingsgames");
    public static final File SETTINGS = new File(GAME, "SAMP/settings.ini");

    /**
     * Built once per JVM and reused by every later bind.
     */
    private static IBinder binder;

    private Stage() {
    }

    /** The web stand-in over a new folder that serves launcher version 1; the paths reset around a test. */
    public static class Served extends ExternalResource {
        public File dir;
        public WebServer web;

        @Override
        protected void before() throws Throwable {
            // Resetting first also clears whatever an earlier test left in the game folder.
            reset();
            dir = Files.createTempDirectory("served").toFile();
            // The launcher version check finds 1 unless a test overwrites this file.
            write(file("mobile/gimmickLauncher.txt"), "1");
            web = web(dir);
        }

        @Override
        protected void after() {
            web.close();
            try {
                delete(dir);
                reset();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        /**
         * Relative to the served folder, so a test writes the same path the code requests, such as
         * mobile/news.txt.
         */
        public File file(String path) {
            return new File(dir, path);
        }
    }

    /**
     * App's download fields are static and outlive an activity, so they are cleared with the
     * folder.
     */
    public static void reset() throws IOException {
        delete(GAME);
        App.downloadID = null;
        App.updatePath = false;
    }

    public static void delete(File file) throws IOException {
        if (file.exists()) {
            try (Stream<java.nio.file.Path> paths = Files.walk(file.toPath())) {
                // Reverse order visits children before their directory, which deletes only once
                // empty. A missing file is skipped.
                paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
    }

    public static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** A zip of name/text pairs. */
    public static void zip(File file, String... entries) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // Entries come in pairs, name then text; an odd count throws
            // ArrayIndexOutOfBoundsException on the last name.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
    }

    public static WebServer web(File root) throws Exception {
        return new WebServer(root, new File("target/stand-in.p12"));
    }

    public static void bindFileDownloader() {
        // FileDownloader outlives a test, and a second service would take its message flow:
        // each test rebinds to the one service.
        FileDownloader.getImpl().unBindService();
        Application app = RuntimeEnvironment.getApplication();
        if (binder == null) {
            // Creating the service and calling onBind directly yields the binder a real bind would
            // return.
            binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get()
                    .onBind(new Intent(app, FileDownloadService.SeparateProcessService.class));
        }
        // Robolectric then answers the app's bindService for this component with that binder, in
        // the same process.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);
    }

    /**
     * A step that may throw checked exceptions, which Runnable does not allow.
     */
    public interface Step {
        void run() throws Exception;
    }

    /** What reached the default handler of uncaught exceptions, the one that ends an app, during the step. */
    public static List<Throwable> uncaught(Step step) throws Exception {
        // A thread-safe list, since the handler runs on whichever background thread fails.
        List<Throwable> caught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> caught.add(e));
        try {
            step.run();
        } finally {
            // The earlier handler is restored even when the step throws.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return caught;
    }

    /** Runs the main looper, with real time passing for the background threads, until done. */
    public static boolean waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        // For seconds = 5 the deadline is 5000 ms of wall time; 0 skips the loop and returns
        // false.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Each pass advances the looper's clock 100 ms so posted delays fire, then checks the
            // condition. A 10 ms sleep lets other threads progress; a condition that never holds
            // makes this a plain pump for the full time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
