/*
 * Keeps an EditText in step with the name key of the client section in a settings.ini at a fixed
 * path. The value is read into the field when the view is created and written back through ini4j
 * on every pause. Both directions return early if the file does not exist, so the file is never
 * created here, and an IOException is only logged through Utils.writeLog, leaving the field or
 * file as it was.
 */
package launcher.samp.newthings.launcher.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.ini4j.Wini;

import java.io.File;
import java.io.IOException;

import launcher.samp.newthings.R;
import launcher.samp.newthings.Utils;
import launcher.samp.newthings.core.ISaveableFragment;

/**
 * The Settings tab: the nickname, [client] name of the game's settings.ini.
 */
public class SettingsFragment extends Fragment implements ISaveableFragment {
    /**
     * Absolute path on shared storage; nothing here creates it, so both getValues and save depend
     * on it already existing.
     */
    private final File settings = new File("/storage/emulated/0/Android/newthingsgames/SAMP/settings.ini");
    private EditText nickname;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Must be assigned before getValues runs, since getValues writes straight into it.
        nickname = view.findViewById(R.id.nickname);
        getValues();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        save();
    }

    @Override
    public void getValues() {
        if (!settings.exists()) {
            return;
        }
        try {
            // Wini parses the whole file on every read; the value found under client/name replaces
            // whatever the field held.
            nickname.setText(new Wini(settings).get("client", "name"));
        } catch (IOException e) {
            Utils.writeLog(getContext(), 'e', "ข้อผิดพลาด: " + e.getMessage());
        }
    }

    @Override
    public void save() {
        if (!settings.exists()) {
            return;
        }
        try {
            // The file is re-read and stored back as a whole, so only client/name changes and
            // every other section and key is written out again.
            Wini ini = new Wini(settings);
            ini.put("client", "name", nickname.getText().toString());
            ini.store();
        } catch (IOException e) {
            Utils.writeLog(getContext(), 'e', "ข้อผิดพลาด: " + e.getMessage());
        }
    }
}
