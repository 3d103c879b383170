/*
 * Inflates the news layout and starts a plain background thread that downloads the news text, then
 * posts the result back to the TextView through the view's message queue. A RuntimeException from
 * the download puts the failure string on screen instead, so the text always gets set once the
 * thread finishes.
 */
package launcher.samp.newthings.launcher.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import launcher.samp.newthings.R;
import launcher.samp.newthings.launcher.activities.MainActivity;

/**
 * The News tab: the launcher's news text from the web API, fetched off the main thread.
 */
public class NewsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        TextView newsText = view.findViewById(R.id.news_text);
        // Resolved on the main thread before the worker starts, so the worker never reads the
        // fragment's resources.
        String failed = getString(R.string.news_failed);
        new Thread(() -> {
            String news;
            try {
                news = MainActivity.downloadString("https://webapi.launcher.example/mobile/news.txt");
            } catch (RuntimeException e) {
                news = failed;
            }
            // The reassigned news variable cannot be captured by the lambda, so its final value is
            // copied into an effectively final local.
            String text = news;
            newsText.post(() -> newsText.setText(text));
        }).start();
        return view;
    }
}
