/*
 * Binds each Server in a RecyclerView list to a row that shows its name, a zero-prefixed ID and a
 * status text. Every bind starts a thread that resolves the host, queries it with SampQuery and
 * posts either two query fields or an unavailable message back to the main looper. The play button
 * sends the user to DownloadActivity when game files are missing. Otherwise it starts
 * CheckLauncher, which compares the remote data patch number with the local datapatch.txt. A
 * higher remote number starts an update download, and an equal one writes the chosen server ID
 * into settings.ini before GTASA is launched. The hosting ServersFragment supplies the context and
 * the activity that these hand-offs finish.
 */
package launcher.samp.newthings.launcher.adapters;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.dmoral.toasty.Toasty;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

import launcher.samp.newthings.App;
import launcher.samp.newthings.R;
import launcher.samp.newthings.Utils;
import launcher.samp.newthings.core.GTASA;
import launcher.samp.newthings.launcher.activities.DownloadActivity;
import launcher.samp.newthings.launcher.activities.MainActivity;
import launcher.samp.newthings.launcher.fragments.ServersFragment;
import launcher.samp.newthings.launcher.network.SampQuery;
import launcher.samp.newthings.launcher.network.Server;

import org.ini4j.Wini;

public class ServerAdapter extends RecyclerView.Adapter<ServerAdapter.ViewHolder> {

    private static final String URL_STRING = "https://webapi.launcher.example/active.php";
    private static final String serverPatchApkAPI = "https://webapi.launcher.example/mobile/apkpatch.txt";
    /**
     * Endpoint whose body is the latest data patch number, read by CheckLauncher.
     */
    private static final String serverPatchDataAPI = "https://webapi.launcher.example/mobile/datapatch.txt";
    /**
     * Rows and background threads index this list directly by adapter position.
     */
    private final ArrayList<Server> serverList;
    /**
     * Supplies the context for logs, toasts and activity launches, and the activity that is
     * finished after each hand-off.
     */
    public ServersFragment monitoringFragment;

    public ServerAdapter(ServersFragment fragment, ArrayList<Server> list) {
        monitoringFragment = fragment;
        serverList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_server, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Name resolution and the server query are network calls, so they run off the main thread.
        // Every view update is posted back to the main looper, because views may only be touched
        // there, and is dropped if the holder has since been bound to another server.
        Thread thread = new Thread(() -> {
            InetAddress serverAddress = null;
            try {
                // getByName may perform a DNS lookup. On failure the error is logged,
                // serverAddress stays null and the row falls to the unavailable branch below.
                serverAddress = InetAddress.getByName(serverList.get(position).getIP());
            } catch (UnknownHostException ex) {
                Utils.writeLog(monitoringFragment.getContext(), 'e', "เซิร์ฟเวอร์ผิดพลาด: " + ex.getMessage());
            }
            if (serverAddress != null) {
                if (serverAddress.getHostAddress() == null && serverAddress.getHostAddress().isEmpty()) {
                    new Handler(Looper.getMainLooper()).post(()->{
                        if (holder.getBindingAdapterPosition() == position)
                            holder.online.setText("ไม่สามารถใช้ได้");
                    });
                } else {
                    // The query goes to the resolved numeric address and to the port stored for
                    // this server.
                    SampQuery query = new SampQuery(serverAddress.getHostAddress(), serverList.get(position).getPort());
                    if (query.connect()) {
                        // The row shows summary[1] and summary[2] joined by a slash, so 12 and 100
                        // display as "12/100".
                        String[] summary = query.getInfo();
                        new Handler(Looper.getMainLooper()).post(()->{
                            if (holder.getBindingAdapterPosition() == position)
                                holder.online.setText(summary[1] + "/" + summary[2]);
                        });
                        // Closing here is fine because the posted task has already captured
                        // summary.
                        query.close();
                    } else {
                        new Handler(Looper.getMainLooper()).post(()->{
                            if (holder.getBindingAdapterPosition() == position)
                                holder.online.setText("ไม่สามารถใช้ได้");
                        });
                    }
                }
            } else {
                new Handler(Looper.getMainLooper()).post(()->{
                    if (holder.getBindingAdapterPosition() == position)
                        holder.online.setText("ไม่สามารถใช้ได้");
                });
            }
        });
        thread.start();
        holder.serverName.setText(serverList.get(position).getName());
        // The ID is prefixed with a literal zero, so ID 5 shows "05" and ID 12 shows "012".
        holder.serverID.setText("0" + serverList.get(position).getID());
        holder.btnPlay.setOnClickListener(view -> {
            view.startAnimation(AnimationUtils.loadAnimation(monitoringFragment.getContext(), R.anim.button_click));
            // With no game installed, downloadID selects the game file install and this screen is
            // replaced by DownloadActivity.
            if(!Utils.isGameInstalled()){
                App.downloadID = App.INSTALL_TYPE_GAMEFILES;
                monitoringFragment.getContext().startActivity(new Intent(monitoringFragment.getContext(), DownloadActivity.class));
                monitoringFragment.getActivity().finish();
            } else {
                Toasty.info(monitoringFragment.getContext(), "กำลังตรวจสอบไฟล์เกม... ").show();
                // CheckLauncher makes a network call, so it runs on its own thread. The position
                // it gets picks the server whose ID is written to settings.ini.
                Thread threadUpdate = new Thread(new CheckLauncher(position));
                threadUpdate.start();
            }
        });
    }

    /**
     * Returns the first line of the file, or "0" when the file cannot be opened or read. An empty
     * file gives null because readLine returns null.
     */
    public static String getContentTxt(String filePath) {
        String content;
        try {
            content = null;
            BufferedReader reader;
            reader = new BufferedReader(new FileReader(filePath));
            content = reader.readLine();
            try {
                reader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Integer.parseInt(content);
            } catch (IOException io) {
                io.printStackTrace();
                Integer.parseInt(content);
            }
        } catch (IOException e) {
            content = "0";
        }
        return content;
    }

    // Compares the local data patch version with the server's, then updates the game files or starts the game
    class CheckLauncher implements Runnable {
        int position;
        CheckLauncher(int position) {
            this.position = position;
        }
        @Override
        public void run() {
            try {
                // The remote version is fetched first. A network failure throws RuntimeException
                // before the local file is read, and is logged below.
                String remotePatch = MainActivity.downloadString(serverPatchDataAPI);
                String localPatch;
                try {
                    BufferedReader reader;
                    // The first line holds the installed patch number. A missing file makes
                    // localPatch "0", so any positive remote number leads to an update.
                    reader = new BufferedReader(new FileReader("/storage/emulated/0/Android/newthingsgames/datapatch.txt"));

                    localPatch = reader.readLine();
                    try {
                        reader.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Integer.parseInt(localPatch);
                        Integer.parseInt(remotePatch);
                    } catch (IOException io) {
                        io.printStackTrace();
                        Integer.parseInt(localPatch);
                        Integer.parseInt(remotePatch);
                    }
                } catch (IOException io) {
                    localPatch = "0";
                }
                // Both values must be plain integers, or parseInt throws and the error is logged.
                int localVersion = Integer.parseInt(localPatch);
                if (Integer.parseInt(remotePatch) > localVersion) {
                    // Local 3 and remote 5 set DATA_PATH_BEFORE to 4 and DATA_PATH_LATEST to 5, so
                    // the range starts just after the installed patch.
                    App.DATA_PATH_BEFORE = localVersion + 1;
                    App.DATA_PATH_LATEST = Integer.parseInt(remotePatch);
                    App.downloadID = App.INSTALL_TYPE_UPDATE_GAMEFILES;
                    Intent intent = new Intent(monitoringFragment.getActivity(), DownloadActivity.class);
                    intent.putExtras(monitoringFragment.getActivity().getIntent());
                    monitoringFragment.getContext().startActivity(intent);
                    monitoringFragment.getActivity().finish();
                } else if(Integer.parseInt(remotePatch) == Integer.parseInt(localPatch)){
                    File file = new File("/storage/emulated/0/Android/newthingsgames/SAMP/settings.ini");
                    // Without settings.ini the game is not started and no message is given.
                    if (file.exists()) {
                        try {
                            Wini ini = new Wini(file);
                            // Stores the selected server's ID as the server key of the client
                            // section. store then writes the file back.
                            ini.put("client", "server", serverList.get(position).getID());
                            ini.get("client", "name");
                            ini.store();
                        } catch (IOException ex) {
                            Utils.writeLog(monitoringFragment.getContext(), 'e', "ข้อผิดพลาด: " + ex.getMessage());
                        }
                        // The game starts even when reading or writing settings.ini failed, with
                        // the previous server setting left in place.
                        monitoringFragment.getContext().startActivity(new Intent(monitoringFragment.getContext(), GTASA.class));
                        monitoringFragment.getActivity().finish();
                    }
                }
            } catch (RuntimeException e) {
                Utils.writeLog(monitoringFragment.getContext(), 'e', "ข้อผิดพลาด CheckLauncher: " + e.getMessage());
            }
        }
    }

    /**
     * Writes content only when createNewFile actually creates the file. For an existing file the
     * content is dropped and the file stays unchanged. IO errors are printed, not thrown.
     */
    public static void setContentTxt(String filePath, String content) {
        try {
            File file = new File(filePath);
            if (file.createNewFile()) {
                try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
                    writer.write(content);
                }
            } else {
                System.out.println("File is exists. 2");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Behaves like MainActivity.downloadString: lines are joined without separators and any
     * failure is thrown as RuntimeException.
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
            if (conn != null) conn.disconnect();
        }
    }

    @Override
    public int getItemCount() {
        return serverList.size();
    }

    /**
     * Holds the row's views, looked up once per inflated row and reused each time the row is bound
     * to another server.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageButton btnPlay;
        public TextView serverID, serverName, online;

        public ViewHolder(View itemView) {
            super(itemView);
            serverID = itemView.findViewById(R.id.textView11);
            serverName = itemView.findViewById(R.id.textView12);
            online = itemView.findViewById(R.id.textView14);
            btnPlay = itemView.findViewById(R.id.button5);
        }

    }
}
