/*
 * Downloads either an installer package or a game-data archive, chosen by App.downloadID, and
 * shows its progress. It then hands the package to the system installer, or extracts the archive
 * with 7-Zip in a background task. onCreate calls startDownload, which clears the download folder
 * and starts a FileDownloader task; that task's listener drives the progress views and, on
 * completion, calls installAPK or unZip. For incremental patches, UnZipTask.onPostExecute loops
 * back into startDownload with the next patch number in App.DATA_PATH_BEFORE until it reaches
 * App.DATA_PATH_LATEST. Install results return through onActivityResult, and successful paths end
 * by opening MainActivity with this activity's extras and finishing.
 */
package launcher.samp.newthings.launcher.activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.akexorcist.roundcornerprogressbar.indeterminate.IndeterminateCenteredRoundCornerProgressBar;
import com.hzy.libp7zip.P7ZipApi;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import launcher.samp.newthings.App;
import launcher.samp.newthings.R;
import launcher.samp.newthings.Utils;

public class DownloadActivity extends AppCompatActivity {
    /**
     * Holds the id that FileDownloader's start() returned for the task currently running; it is
     * reassigned on every startDownload call, including each patch step in the update loop.
     */
    public int downloadId = 0;
    private Handler handler;
    private RoundCornerProgressBar downloadProgress;
    private TextView downloadText;
    private TextView fileCountText;
    /**
     * Indeterminate bar shown only while 7-Zip extraction runs; onPreExecute swaps it in for the
     * determinate download bar and percent text.
     */
    private IndeterminateCenteredRoundCornerProgressBar unZipProgress;
    private TextView downloadPercent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view lookups below must follow setContentView, because findViewById returns null
        // before the layout is inflated.
        handler = new Handler();
        setContentView(R.layout.activity_load);

        downloadProgress = findViewById(R.id.progressView);
        unZipProgress = findViewById(R.id.progressBarUnzip);
        downloadText = findViewById(R.id.textView2);
        fileCountText = findViewById(R.id.textView);
        downloadPercent = findViewById(R.id.textView15);

        // Without an install type there is nothing to download, so the activity stays on its
        // layout and only logs the problem.
        if(App.downloadID == null) {
            Utils.writeLog(this, 'e', "error, downloadid is null");
            return;
        }
        System.out.println("เริ่มการดาวน์โหลด หัวข้อ:"+App.downloadID);

        // App.downloadID is passed straight through as the install type; any value
        // createDownloadTask does not handle makes it throw, and startDownload catches and logs
        // that.
        startDownload(App.downloadID);
    }

    /**
     * Returns free space on external storage in whole mebibytes (available blocks times block
     * size, divided by 1048576). For example, 500000 free blocks of 4096 bytes give 2048000000
     * bytes, which is 1953 MiB after integer division. If StatFs throws, a large fixed value is
     * returned so a size check against it would pass.
     */
    private long getFreeMemory() {
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            long availableBlocks = statFs.getAvailableBlocksLong();
            long blockSize = statFs.getBlockSizeLong();
            return availableBlocks * blockSize / 1048576L;
        } catch (Exception e) {
            return 268435455L;
        }
    }

    private void startDownload(int downloadType) {
        try {
            // Clearing first removes any leftover file at the target path, so the new task starts
            // from an empty file rather than from a stale archive or package of the same name.
            clearDownloadsPath();
            downloadId = this.createDownloadTask(downloadType).start();
        } catch (Exception e){
            Utils.writeLog(this, 'e', "ข้อผิดพลาด startDownload: " + e.getMessage());
        }
    }



    /**
     * Maps the install type to one remote URL and one local file path, then builds the
     * FileDownloader task with a listener that updates the UI and starts the follow-up step. Types
     * App.INSTALL_TYPE_CLIENT and 5 fill the apk pair; the two game-data types fill the data pair.
     * The ternaries below pick the pair that was filled.
     */
    private BaseDownloadTask createDownloadTask(int downloadType) {
        String apkUrl = "";
        String apkPath = "";
        String dataUrl = "";
        String dataPath = "";
        switch (downloadType) {
            case App.INSTALL_TYPE_CLIENT:
                apkUrl = "https://cdn.example/mobile/SAMPNEWTHINGS.apk";
                apkPath = "/storage/emulated/0/Android/newthingsgames/Download/SAMPNEWTHINGS.apk";
                break;
            case App.INSTALL_TYPE_GAMEFILES:
                dataUrl = "https://cdn.example/mobile/newthingsgames.zip";
                dataPath = "/storage/emulated/0/Android/newthingsgames/Download/newthingsgames.zip";
                break;
            case App.INSTALL_TYPE_UPDATE_GAMEFILES:
                // Patch archives are numbered by App.DATA_PATH_BEFORE, so each step of the update
                // loop downloads the next numbered zip; for instance, a value of 3 gives
                // newthingsgames_3.zip.
                String fileName = "newthingsgames_"+App.DATA_PATH_BEFORE+".zip";
                Log.i("Launcher","PathVersion: "+ fileName);
                Log.i("Launcher","startDownloadPatch");
                dataUrl = "https://cdn.example/mobile/"+fileName;
                dataPath = "/storage/emulated/0/Android/newthingsgames/Download/"+fileName;
                break;
            case 5:
                apkUrl = "https://cdn.example/mobile/NTCGAMES.apk";
                apkPath = "/storage/emulated/0/Android/newthingsgames/Download/NTCGAMES.apk";
                break;
            default:
                throw new IllegalStateException(
                        "Unexpected value: " + downloadType);
        }

        // The false passed to setPath marks the path as a file and not a directory. The two
        // following settings limit how often the progress callback and the speed measurement fire,
        // which keeps the UI updates from flooding the main thread.
        return FileDownloader.getImpl().create((downloadType == App.INSTALL_TYPE_CLIENT || downloadType == 5) ? apkUrl : dataUrl).setPath((downloadType == App.INSTALL_TYPE_CLIENT || downloadType == 5) ? apkPath : dataPath, false).setCallbackProgressTimes(300).setMinIntervalUpdateSpeed(400).setListener(new FileDownloadSampleListener() {
            private long startTime;

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.pending(task, soFarBytes, totalBytes);
                // Record the start time of the download
                startTime = System.currentTimeMillis();
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                // The fraction completed becomes a whole percentage below; for example, 512 of
                // 2048 bytes gives 0.25, shown as 25% and as progress 25.
                float percent = soFarBytes * 1.0F / totalBytes;

                // Calculate the elapsed time since the download started
                long elapsedTime = System.currentTimeMillis() - startTime;

                // Calculate the average download speed
                double averageSpeed = soFarBytes / (double) elapsedTime;


                if (downloadType == App.INSTALL_TYPE_CLIENT) {
                    downloadText.setText("อัปเดตรันเชอร์...");
                    downloadProgress.setProgress((int)(percent * 100.0F));
                    downloadPercent.setText(((int)(percent * 100)) + "%");
                }
                if (downloadType == App.INSTALL_TYPE_GAMEFILES) {
                    downloadText.setText("กำลังโหลดไฟล์เกม...");
                    downloadProgress.setProgress((int)(percent * 100.0F));
                    downloadPercent.setText(((int)(percent * 100)) + "%");
                }

                if (downloadType == App.INSTALL_TYPE_UPDATE_GAMEFILES) {
                    // For patch downloads, shows the current patch number against the latest one,
                    // for example 3/5.
                    fileCountText.setText("ไฟล์ทั้งหมด: "+ App.DATA_PATH_BEFORE + "/" +App.DATA_PATH_LATEST);
                    downloadText.setText("อัพเดทไฟล์เกม...");
                    downloadProgress.setProgress((int)(percent * 100.0F));
                    downloadPercent.setText(((int)(percent * 100)) + "%");
                }

                if (downloadType == 4) {
                    downloadText.setText("กำลังโหลดกราฟิก...");
                    downloadProgress.setProgress((int)(percent * 100.0F));
                    downloadPercent.setText(((int)(percent * 100)) + "%");
                }
                if (downloadType == 5) {
                    downloadText.setText("กำลังโหลดไคลเอ็นต์...");
                    downloadProgress.setProgress((int)(percent * 100.0F));
                    downloadPercent.setText(((int)(percent * 100)) + "%");
                }
                if (downloadType == 6) {
                    downloadText.setText("กำลังอัพเดตไคลเอ็นต์...");
                    downloadProgress.setProgress((int)(percent * 100.0F));
                    downloadPercent.setText(((int)(percent * 100)) + "%");
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                // Clearing the shared downloading flag lets the rest of the launcher treat the
                // download as stopped; connected sets it again when a later attempt connects.
                Utils.setDownloading(false);
                Utils.writeLog(DownloadActivity.this, 'e', "ข้อผิดพลาด FileDownloader: " + e);
                Toast.makeText(DownloadActivity.this, "ข้อผิดพลาด: " + e, Toast.LENGTH_LONG).show();

            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                Utils.setDownloading(true);

            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.paused(task, soFarBytes, totalBytes);
                Utils.setDownloading(false);

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                // Removes every notification this app has posted, including any created by
                // createNotification, once the file is fully on disk.
                notificationManager.cancelAll();

                if(downloadType == App.INSTALL_TYPE_CLIENT)
                {
                Toast.makeText(DownloadActivity.this, "ยืนยันการติดตั้ง", Toast.LENGTH_LONG).show();
                Utils.setDownloading(false);

                // Type 0 makes installAPK use request code 499, which onActivityResult treats as
                // the launcher package.
                installAPK("SAMPNEWTHINGS", 0);
                }
                else if(downloadType == App.INSTALL_TYPE_GAMEFILES)
                {
                    downloadText.setText("กำลังแตกไฟล์...");
                // Full game data is extracted into the Android folder itself, so the archive's
                // top-level folder becomes the game directory; update=false keeps onPostExecute
                // out of the patch loop.
                unZip("newthingsgames.zip", "/storage/emulated/0/Android/",false);
                }
                else if(downloadType == App.INSTALL_TYPE_UPDATE_GAMEFILES)
                {
                    downloadText.setText("กำลังแตกไฟล์...");
                String fileName = "newthingsgames_"+App.DATA_PATH_BEFORE+".zip";
                // Patches extract into the game directory, and update=true tells onPostExecute to
                // delete this patch and decide whether to fetch the next one.
                unZip(fileName, "/storage/emulated/0/Android/newthingsgames/",true);
                }
                else  if(downloadType == 4)
                {
                    downloadText.setText("กำลังแตกไฟล์...");

                }
                else if(downloadType == 5)
                {
                    downloadText.setText("กำลังติดตั้งไคลเอ็นต์...");


                    // Type 1 selects request code 500, whose success branch records
                    // App.APK_PATH_LAST in apkpatch.txt.
                    installAPK("NTCGAMES", 1);
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                super.warn(task);
            }
        });
    }
    /**
     * Stores the update flag in App.updatePath because UnZipTask.onPostExecute reads it there,
     * then starts the task. The three parameters are the download folder, the destination and the
     * archive name, in the order doInBackground reads them.
     */
    public void unZip(String name, String destination, boolean update){
        App.updatePath = update;
        UnZipTask unzipTask = new UnZipTask(DownloadActivity.this);
        unzipTask.execute("/storage/emulated/0/Android/newthingsgames/Download/",destination,name);
    }
    /**
     * Streams a zip entry by entry into output. Progress is the running sum of compressed entry
     * sizes over the archive's file length; for example, a 1000-byte archive whose first entry
     * compresses to 250 bytes shows 25%. Both paths are compared in canonical form so that entries
     * containing "../" cannot write outside output.
     */
    public void UnzipFile(File mZipFile, File output) throws IOException, FileNotFoundException
    {
        long total_len = mZipFile.length();
        long total_installed_len = 0;

        byte[] buf = new byte[2048];
        String outputPath = output.getCanonicalPath();
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(mZipFile)));
        try
        {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null)
            {
                if (unZipProgress != null)
                {
                    unZipProgress.setVisibility(View.VISIBLE);
                    long size = e.getCompressedSize();
                    total_installed_len += size;
                    int percent = (int)(total_installed_len * 100 / total_len);
                    unZipProgress.setProgress(percent);
                    downloadPercent.setText(percent + "%");
                }

                File outFile = new File(output, e.getName());
                String outFilePath = outFile.getCanonicalPath();
                // Accepts the output directory itself or anything beneath it. The separator suffix
                // stops a sibling such as "/data2" from passing as a child of "/data".
                if (!outFilePath.equals(outputPath) && !outFilePath.startsWith(outputPath + File.separator))
                {
                    throw new IOException("Zip entry is outside of the target directory: " + e.getName());
                }

                // A file entry's parent folders may not appear as their own entries, so they are
                // created here before the file is written.
                File dir = e.isDirectory() ? outFile : outFile.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                {
                    Utils.writeLog(DownloadActivity.this, 'e', "Failed to ensure directory: " + dir.getAbsolutePath());
                }
                if (e.isDirectory())
                    continue;
                // Each file is overwritten from scratch. The inner loop copies 2 KB at a time
                // until the stream reports the end of the current entry, not of the whole archive.
                FileOutputStream out = new FileOutputStream(outFile);
                try
                {
                    for (int r = zin.read(buf); r != -1; r = zin.read(buf))
                        out.write(buf, 0, r);
                }
                finally
                {
                    out.close();
                }

                final long last_modified_time = e.getTime();
                // getTime returns -1 when the entry has no timestamp, so only positive values are
                // applied.
                if (last_modified_time > 0)
                    outFile.setLastModified(last_modified_time);

            }
        }

        finally
        {
            zin.close();
        }
    }

    /**
     * Opens the system installer for a package already in the download folder; if the file is
     * missing, nothing happens and no result arrives. The type argument only picks the request
     * code: 1 gives 500, anything else gives 499.
     */
    public void installAPK(String apkname, int type)
    {
        try {
            File apkFile = new File("/storage/emulated/0/Android/newthingsgames/Download/", apkname + ".apk");
            if(apkFile.exists()) {
                Uri apkURI;
                Intent installAPK;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    apkURI = FileProvider.getUriForFile(DownloadActivity.this, "launcher.example.provider", apkFile);
                    installAPK = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    installAPK.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    installAPK.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                    installAPK.setData(apkURI);
                }
                else
                {
                    // Before N, a plain file URI with the package-archive MIME type is accepted by
                    // the viewer that installs packages.
                    apkURI = Uri.fromFile(apkFile);
                    installAPK = new Intent(Intent.ACTION_VIEW);
                    installAPK.setDataAndType(apkURI, "application/vnd.android.package-archive");
                    installAPK.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                if(type == 1)
                    startActivityForResult(installAPK, 500);
                else
                    startActivityForResult(installAPK, 499);
            }
        } catch (Exception e)
        {
            Utils.writeLog(DownloadActivity.this, 'e', "ข้อผิดพลาดในการติดตั้ง:" + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of installing the package requested with code 500.
        if (requestCode == 500)
        {
            if (resultCode == RESULT_OK) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                Toast.makeText(DownloadActivity.this, "ติดตั้ง APK สำเร็จ !", Toast.LENGTH_SHORT).show();

                // Creates a data directory under Android/data for another package and, only when
                // that directory was just created, its files subfolder; mkdir makes one level at a
                // time, so the parent must come first.
                final File path = new File(Environment.getExternalStoragePublicDirectory("/Android") + "/data/com.rockstargames.gtafl");
                if(!path.exists())
                {
                    path.mkdir();
                    final File path2 = new File(Environment.getExternalStoragePublicDirectory("/Android") + "/data/com.rockstargames.gtafl/files");
                    if(!path2.exists())
                    {
                        path2.mkdir();
                    }
                }

                try {

                    // Records App.APK_PATH_LAST in apkpatch.txt, replacing whatever the file held,
                    // so later runs can compare the installed package version.
                    File file = new File("/storage/emulated/0/Android/newthingsgames/apkpatch.txt");
                    String filename = String.valueOf(App.APK_PATH_LAST);
                    BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
                    bufferedWriter.write(filename);
                    bufferedWriter.close();
                } catch (IOException e){
                    e.printStackTrace();
                }

                Intent startMainActivity = new Intent(DownloadActivity.this, MainActivity.class);
                startMainActivity.putExtras(getIntent());
                startActivity(startMainActivity);
                finish();

            }else{
                Intent intent = new Intent(DownloadActivity.this, MainActivity.class);
                intent.putExtras(getIntent());
                startActivity(intent);
                finish();
            }
        }
        // Result of installing the package requested with code 499. On failure the activity stays
        // open and only shows a toast.
        if (requestCode == 499) {
            if (resultCode == RESULT_OK) {

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                Intent startMainActivity = new Intent(DownloadActivity.this, MainActivity.class);
                startMainActivity.putExtras(getIntent());
                startActivity(startMainActivity);
                finish();

            }else{

                Toast.makeText(DownloadActivity.this, "Other app installation failed", Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * Runs the 7-Zip extraction off the main thread. onPreExecute and onPostExecute run on the
     * main thread and own the view changes and the wake lock, and doInBackground runs on a worker
     * and returns an error text or null.
     */
    private class UnZipTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private PowerManager.WakeLock mWakeLock;


        public UnZipTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            String filePath = params[0];
            String destinationPath = params[1];
            String fileName = params[2];
            // The command built by UnZip.getExtractCmd is run in-process by the 7-Zip library,
            // which returns its exit code directly.
            int exitCode = P7ZipApi.executeCommand(UnZip.getExtractCmd(filePath + fileName, destinationPath));

            // A null result means success; any non-zero exit code becomes a message that
            // onPostExecute shows as a toast.
            return exitCode == 0 ? null : "7z exit code " + exitCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.setDownloading(true);


            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during extraction
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            // Acquired without a timeout, so the lock is held until onPostExecute releases it.
            mWakeLock.acquire();
            downloadPercent.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
            unZipProgress.setVisibility(View.VISIBLE);
            downloadText.setText("กำลังแตกไฟล์...");

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

        }

        @Override
        protected void onPostExecute(String result) {
            // The lock is released before anything else, so the early returns below do not leave
            // it held.
            mWakeLock.release();

            // Deletes the archive that was just extracted, together with other known leftovers;
            // the patch range it removes uses App.DATA_PATH_BEFORE before that value is advanced
            // below.
            clearDownloadsPath();
            Utils.setDownloading(false);

            downloadProgress.setProgress(0);

            if (result != null) {
                Toast.makeText(DownloadActivity.this, "ข้อผิดพลาดในการแตกไฟล์: " + result, Toast.LENGTH_SHORT).show();
            } else {
                if (App.updatePath) {
                    unZipProgress.setVisibility(View.GONE);
                    downloadPercent.setVisibility(View.VISIBLE);
                    downloadProgress.setVisibility(View.VISIBLE);
                    String file = "newthingsgames_"+App.DATA_PATH_BEFORE+".zip";
                    final File fileuninstall = new File("/storage/emulated/0/Android/newthingsgames/Download/", file);
                    if(fileuninstall.exists())
                    {
                        fileuninstall.delete();
                    }
                    // The patch loop ends when the patch just applied is the latest. For example,
                    // with BEFORE 3 and LATEST 5, patches 3, 4 and 5 are fetched in turn, and only
                    // after patch 5 is "5" written to datapatch.txt and MainActivity opened.
                    if (App.DATA_PATH_BEFORE == App.DATA_PATH_LATEST) {
                        try {
                            File filedata = new File("/storage/emulated/0/Android/newthingsgames/datapatch.txt");
                            String dataname = String.valueOf(App.DATA_PATH_LATEST);
                            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(filedata));
                            bufferedWriter.write(dataname);
                            bufferedWriter.close();
                        } catch (IOException e){
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(DownloadActivity.this, MainActivity.class);
                        intent.putExtras(getIntent());
                        startActivity(intent);
                        finish();
                        return;
                    }
                    else if (App.DATA_PATH_BEFORE > App.DATA_PATH_LATEST)
                    {
                        // Reached only when the patch number is already past the latest; the
                        // activity stays on screen with no further action.
                        return;
                    }
                    else {
                        // The downloading flag is set again right after it was cleared above, so
                        // the gap between patches is not seen as an idle state. The number is
                        // advanced before startDownload because createDownloadTask builds the file
                        // name from it.
                        Utils.setDownloading(true);
                        App.DATA_PATH_BEFORE = App.DATA_PATH_BEFORE + 1;
                        Log.i("Launcher", "updatePatch");
                        startDownload(App.INSTALL_TYPE_UPDATE_GAMEFILES);
                        return;
                    }
                }
                    // Reached for a successful full extraction; the patch branch always returns
                    // before this line.
                    Toast.makeText(DownloadActivity.this, "ติดตั้งเกมแล้ว!", Toast.LENGTH_SHORT).show();
            }

            // Shared exit for a failed extraction and a finished full extraction.
            Intent startMainActivity = new Intent(DownloadActivity.this, MainActivity.class);
            startMainActivity.putExtras(getIntent());
            startActivity(startMainActivity);
            finish();
        }

        /**
         * Creates path under outdir, with any missing parent folders, when it does not already
         * exist.
         */
        private void mkdirs(File outdir,String path) {
            File d = new File(outdir, path);
            if(!d.exists())
                d.mkdirs();
        }

        /**
         * Returns the folder part of an entry name, for example "a/b/c.txt" gives "a/b", or null
         * when the name has no separator.
         */
        private String dirpart(String name) {
            int s = name.lastIndexOf( File.separatorChar );
            return s == -1 ? null : name.substring( 0, s );
        }

    }

    /**
     * Makes sure the download folder exists, or else deletes every file name this activity
     * downloads. A folder that did not exist has nothing to delete, so the two branches are
     * exclusive.
     */
    private void clearDownloadsPath() {

        File download_path = new File("/storage/emulated/0/Android/newthingsgames/Download/");

        if (!download_path.exists())
        {
            download_path.mkdirs();
        }
        else
        {
            File client = new File("/storage/emulated/0/Android/newthingsgames/Download/", "SAMPNEWTHINGS.apk");
            if (client.exists()) client.delete();

            File client_all = new File("/storage/emulated/0/Android/newthingsgames/Download/", "NTCGAMES.apk");
            if (client_all.exists()) client_all.delete();

            File gamefiles = new File("/storage/emulated/0/Android/newthingsgames/Download/", "newthingsgames.zip");
            if (gamefiles.exists()) gamefiles.delete();

            // Patch numbers from App.DATA_PATH_BEFORE up to, but not including,
            // App.DATA_PATH_LATEST are deleted; with 3 and 5 that is newthingsgames_3.zip and
            // newthingsgames_4.zip.
            for (int i =App.DATA_PATH_BEFORE; i < App.DATA_PATH_LATEST; i += 1) {
                File gamefile = new File("/storage/emulated/0/Android/newthingsgames/Download/", "newthingsgames_"+i+".zip");
                if (gamefile.exists()) gamefile.delete();
            }

            File mobilefiles = new File("/storage/emulated/0/Android/newthingsgames/Download/", "files_upd.zip");
            if (mobilefiles.exists()) mobilefiles.delete();

            File graphicsfiles = new File("/storage/emulated/0/Android/newthingsgames/Download/", "files_graph.zip");
            if (graphicsfiles.exists()) graphicsfiles.delete();
        }

    }

    /**
     * Posts or replaces a low-key ongoing notification with the given text. Tapping it brings this
     * activity back, and the fixed id 1002 means each call replaces the previous message.
     */
    public void createNotification(String message)
    {
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String NOTIFICATION_CHANNEL_ID2 = "downloading_channel_1";
            String channelName = "กำลังโหลด";
            // The channel is created only once. Later calls find it by id and reuse it, so changes
            // to its settings here do not apply to an existing channel.
            NotificationChannel notificationChannel = mNotifyManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID2);
            if (notificationChannel == null)
            {
                int importance = NotificationManager.IMPORTANCE_LOW;
                notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID2, channelName, importance);
                notificationChannel.setDescription("ดาวน์โหลดและแตกไฟล์");
                notificationChannel.enableVibration(false);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setImportance(importance);
                notificationChannel.setVibrationPattern(new long[]{0L});
                mNotifyManager.createNotificationChannel(notificationChannel);
            }
            builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID2);
            Intent startMainActivity = new Intent(this, getClass());
            // CLEAR_TOP together with SINGLE_TOP reuses a running instance of this activity
            // instead of stacking a new one.
            startMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pi = PendingIntent.getActivity(this, 0, startMainActivity, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentTitle("LAUNCHER MOBILE")
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setVibrate(new long[]{0L})
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .setTicker("SAMP STATE")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true);
        }
        else
        {
            // Below Android O the channel id is ignored, and the priority set here plays the role
            // the channel importance plays on newer versions.
            builder = new NotificationCompat.Builder(this, "downloading_channel_1");
            Intent startMainActivity = new Intent(this, getClass());
            startMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pi = PendingIntent.getActivity(this, 0, startMainActivity, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentTitle("LAUNCHER MOBILE")
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setVibrate(new long[]{0L})
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .setTicker("SAMP STATE")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        // Using the same id as earlier calls updates the existing notification in place.
        mNotifyManager.notify(1002, builder.build());
    }
}
