package launcher.samp.newthings.core;

import android.os.Bundle;

import com.nvidia.devtech.NvEventQueueActivity;

import launcher.samp.newthings.R;
import launcher.samp.newthings.gui.twitter.Twitter;

/**
 * The game activity: the engine's activity with the game layout, on which the Twitter panel is
 * built. The engine's side reaches the panel through mTwitter.
 */
public class GTASA extends NvEventQueueActivity {
    public Twitter mTwitter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        mTwitter = new Twitter(this);
    }
}
