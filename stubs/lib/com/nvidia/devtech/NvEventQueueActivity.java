package com.nvidia.devtech;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the game engine's activity (a host that is not rebuilt): it renders nothing and
 * keeps the last Twitter post handed to the engine, so the panel's side can run.
 */
public class NvEventQueueActivity extends Activity {
    private static NvEventQueueActivity instance;
    public byte[] sentTwitterContent;
    public byte[] sentTwitterLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    public static NvEventQueueActivity getInstance() {
        return instance;
    }

    public void sendTwitter(byte[] content, byte[] link) {
        sentTwitterContent = content;
        sentTwitterLink = link;
    }

    public void onTabClose() {
        Log.i("Engine", "tab closed");
    }

    public void getNotification(int type, String title, String text, int duration) {
        Log.i("Engine", "notification " + type + ": " + title + ": " + text);
    }
}
