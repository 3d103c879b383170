/*
 * Inflates the servers layout and fills its RecyclerView with two Server entries built in code.
 * The list and this fragment go to ServerAdapter, which does all per-row work; the fragment keeps
 * no reference to either after onCreateView returns.
 */
package launcher.samp.newthings.launcher.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import launcher.samp.newthings.R;
import launcher.samp.newthings.launcher.adapters.ServerAdapter;
import launcher.samp.newthings.launcher.network.Server;

/**
 * The Home tab: the launcher's servers, each row with its live player count and Play button.
 */
public class ServersFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_servers, container, false);
        ArrayList<Server> servers = new ArrayList<>();
        // Ids, hosts and ports are fixed here; adding a server means adding one more Server to
        // this list.
        servers.add(new Server(1, "NewThings City", "server1.launcher.example", 7777));
        servers.add(new Server(2, "NewThings Town", "server2.launcher.example", 7778));
        RecyclerView list = view.findViewById(R.id.servers_list);
        // A RecyclerView lays out no rows without a layout manager, so this must be set for the
        // list to show anything.
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new ServerAdapter(this, servers));
        return view;
    }
}
