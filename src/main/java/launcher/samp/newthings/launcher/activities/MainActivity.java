/*
 * Hosts the launcher's main screen. Each of three bottom buttons highlights its icon through
 * changeImage and swaps the single fragment container to a news, server list or settings fragment,
 * and the server list is shown first. When Utils reports a connection, onCreate also starts a
 * background thread that fetches a number over HTTP through downloadString and, if it is above 1,
 * sets App.downloadID and hands off to DownloadActivity. Back must be pressed twice within two
 * seconds to exit, and the exit cancels notifications and pauses downloads before it ends the
 * process.
 */
package launcher.samp.newthings.launcher.activities;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.liulishuo.filedownloader.FileDownloader;

import es.dmoral.toasty.Toasty;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import launcher.samp.newthings.App;
import launcher.samp.newthings.R;
import launcher.samp.newthings.Utils;
import launcher.samp.newthings.launcher.fragments.NewsFragment;
import launcher.samp.newthings.launcher.fragments.ServersFragment;
import launcher.samp.newthings.launcher.fragments.SettingsFragment;
import launcher.samp.newthings.logcat;

public class MainActivity extends AppCompatActivity {

    /**
     * Index 0 is the news icon, 1 the home icon and 2 the settings icon, and changeImage relies on
     * this order.
     */
    ImageView btnImages[] = new ImageView[3];
    LinearLayout btnNews, btnHome, btnSettings;
    ImageView btnDonate;
    Handler handler;
    /**
     * Set by the first back press and cleared 2000 ms later by a task posted to handler.
     */
    private boolean doubleBackToExitPressedOnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logcat.saveLog();
        // A Handler made with no arguments binds to the current thread's looper, so it is created
        // here on the main thread and the delayed reset in onBackPressed runs there too.
        handler = new Handler();
        setContentView(R.layout.activity_main);
        btnImages[0] = findViewById(R.id.news_button);
        btnImages[1] = findViewById(R.id.home_button);
        btnImages[2] = findViewById(R.id.settings_button);

        btnNews = findViewById(R.id.news_btn);
        btnHome = findViewById(R.id.home_btn);
        btnSettings = findViewById(R.id.settings_btn);

        btnNews.setOnClickListener(view -> {
            changeImage(0);
            loadFragment(new NewsFragment());
        });
        btnHome.setOnClickListener(view -> {
            changeImage(1);
            loadFragment(new ServersFragment());
        });
        btnSettings.setOnClickListener(view -> {
            changeImage(2);
            loadFragment(new SettingsFragment());
        });
        // The version check runs only when Utils reports a connection. A failed check is logged
        // and the launcher stays as it is.
        if (!Utils.isInternetConnected(this)) {
            System.out.println("ไม่มี Internet");
        } else {
            Thread thread = new Thread(new CheckLauncher());
            thread.start();
        }

        // mkdirs also creates any missing parent folders, and its result is not checked.
        File download_path = new File("/storage/emulated/0/Android/newthingsgames/Download/");
        if(!download_path.exists()){
            download_path.mkdirs();
        }

        // Opens on the same tab as a tap on btnHome: the home icon is highlighted and the server
        // list is loaded.
        changeImage(1);
        loadFragment(new ServersFragment());
    }

    @Override
    public void onBackPressed() {

        // Only a press that comes while the flag is still set exits.
        if (doubleBackToExitPressedOnce) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
            FileDownloader.getImpl().pauseAll();
            // System.exit ends the whole process, not only this activity.
            System.exit(0);
            return;
        }

        Toasty.info(this, "\u0e01\u0e14\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e2d\u0e2d\u0e01", Toast.LENGTH_SHORT).show();

        doubleBackToExitPressedOnce = true;

        // At 2000 ms, a press at 0 s arms the flag and a press at 1.5 s exits. A press at 2.5 s
        // finds the flag cleared, so it shows the toast and arms the flag again.
        handler.postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
    }

    /**
     * Highlights the clicked icon and resets the other two, and an ID outside 0 to 2 changes
     * nothing.
     */
    public void changeImage(int clickedID) {
        if (clickedID == 0) {
            btnImages[0].setImageResource(R.drawable.ic_icon_news_click);
            btnImages[1].setImageResource(R.drawable.ic_icon_home);
            btnImages[2].setImageResource(R.drawable.ic_icon_settings);
        } else if (clickedID == 1) {
            btnImages[0].setImageResource(R.drawable.ic_icon_news);
            btnImages[1].setImageResource(R.drawable.ic_icon_home_click);
            btnImages[2].setImageResource(R.drawable.ic_icon_settings);
        } else if (clickedID == 2) {
            btnImages[0].setImageResource(R.drawable.ic_icon_news);
            btnImages[1].setImageResource(R.drawable.ic_icon_home);
            btnImages[2].setImageResource(R.drawable.ic_icon_settings_click);
        }

    }

    /**
     * Joins the body line by line without separators, so a body of "3\n" comes back as "3". Each
     * checked failure is rethrown as RuntimeException, so callers catch one type.
     * HttpURLConnection throws IOException from getInputStream for an error status.
     */
    public static String downloadString(String urlString) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
            is.close();
            conn.disconnect();
            return buffer.toString();
        } catch (ProtocolException protocolException) {
            throw new RuntimeException(protocolException);
        } catch (MalformedURLException malformedURLException) {
            throw new RuntimeException(malformedURLException);
        } catch (IOException ioException) {
            throw new RuntimeException(ioException);
        } finally {
            // Also disconnects when an exception skipped the disconnect inside the try block.
            if (conn != null) conn.disconnect();
        }
    }

    // Opens the download screen when the server reports a newer launcher version
    class CheckLauncher implements Runnable {
        @Override
        public void run() {
            try {
                String urlContents = MainActivity.downloadString("https://webapi.launcher.example/mobile/gimmickLauncher.txt");
                // The body must be an integer, surrounding blanks aside. Any value above 1 opens
                // the download screen.
                if (Integer.parseInt(urlContents.trim()) > 1) {
                    System.out.println("มีการอัพเดต");
                    // downloadID tells DownloadActivity which install to run. The launching
                    // intent's extras are copied over, and finish removes this screen so back does
                    // not return to it.
                    App.downloadID = App.INSTALL_TYPE_CLIENT;
                    Intent intent = new Intent(MainActivity.this, DownloadActivity.class);
                    intent.putExtras(getIntent());
                    startActivity(intent);
                    finish();
                }
            } catch (RuntimeException e) {
                // An unreachable server, an error status or a body that is not a number.
                Utils.writeLog(MainActivity.this, 'e', "ข้อผิดพลาด CheckLauncher: " + e.getMessage());
            }
        }
    }

    /**
     * replace removes whatever fragment the container holds, so one tab's fragment is shown at a
     * time. commit applies the change later, not at once.
     */
    private void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_place, fragment);
        transaction.commit();
    }

}
