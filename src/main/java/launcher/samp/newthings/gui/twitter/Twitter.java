/*
 * Drives an in-game social feed panel built from views already in the activity's layout. The
 * constructor finds the views and wires every button, and leaves the panel hidden until show() is
 * called. A post is made from the compose fields: it reads the player name from settings.ini, adds
 * the post to the local feed and sends its content and link to the game through
 * NvEventQueueActivity. Feed posts live in mTwitterData, which is the same list object given to
 * every TwitterAdapter created here. The static sActivity, set by the last constructor call, is
 * what clickImage and the input listeners use to reach the views.
 */
package launcher.samp.newthings.gui.twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nvidia.devtech.NvEventQueueActivity;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import launcher.samp.newthings.R;
import launcher.samp.newthings.gui.util.LinearLayoutManagerWrapper;
import launcher.samp.newthings.gui.util.Utils;

import org.ini4j.Wini;

@SuppressLint({"StaticFieldLeak", "NonConstantResourceId"})
public class Twitter {
    public ConstraintLayout mInputLayout;
    // Newest post at index 0; every adapter reads this same list instead of a copy.
    public List<TwitterData> mTwitterData;
    public RecyclerView mTwitterList;
    // Created here but only attached to the RecyclerView in show(), so before show() the adapter
    // lookups in addTwitter and close find null and skip the refresh.
    private TwitterAdapter mTwitterAdapter;
    public ImageView mClearImg;
    String path;
    // Static and overwritten by each constructor call, so a second Twitter redirects clickImage
    // and all listeners to the newer activity.
    public static Activity sActivity;
    public Twitter(Activity activity) {
        sActivity = activity;
        ConstraintLayout mainLayout = activity.findViewById(R.id.hassle_twitter_main);

        mInputLayout = mainLayout;
        mTwitterList = activity.findViewById(R.id.sd_twitter_list_recycler);
        mTwitterData = new ArrayList<>();
        mTwitterAdapter = new TwitterAdapter(mTwitterData);
        EditText tw_content = activity.findViewById(R.id.twitter_input_content);
        EditText tw_link = activity.findViewById(R.id.twitter_input_link);
        // One-element arrays let the lambdas below reassign the text; the values read here at
        // construction are replaced on every post tap.
        final String[] postContent = {tw_content.getText().toString()};
        final String[] postLink = {tw_link.getText().toString()};
        tw_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done or Next only hides the keyboard; returning false leaves the key's default
                // handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT){
                    if(sActivity.getCurrentFocus()!=null) {
                        InputMethodManager inputManager = (InputMethodManager) sActivity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(sActivity.getCurrentFocus().getWindowToken(), 0);
                    }
                }
                return false;
            }
        });
        tw_link.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT){
                    if(sActivity.getCurrentFocus()!=null) {
                        InputMethodManager inputManager = (InputMethodManager) sActivity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(sActivity.getCurrentFocus().getWindowToken(), 0);
                    }
                }
                return false;
            }
        });

        // Tapping the enlarged image closes it and brings back the phone view that clickImage hid.
        activity.findViewById(R.id.twZoomPhoto).setOnClickListener(v -> {
            activity.findViewById(R.id.iphone).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.twZoomPhoto).setVisibility(View.GONE);
        });

        // Back only hides the panel, passing false where close() passes true; unlike close() it
        // keeps the feed, the keyboard state and the game tab as they are.
        activity.findViewById(R.id.twitter_back).setOnClickListener(v->{
            Utils.HideLayout(mainLayout,false);
        });

        activity.findViewById(R.id.twitter_post_add).setOnClickListener(v->{
            // The name stays null if the file is missing or reading fails, and the post then
            // carries a null name.
            String name=null;
            File file = new File("/storage/emulated/0/Android/newthingsgames/SAMP/settings.ini");
            if(file.exists()) {
                try {
                    Wini ini = new Wini(file);
                    name = ini.get("client", "name");
                    // Writes the ini back to the same file; nothing in it is changed here.
                    ini.store();
                } catch (IOException e) {
                    launcher.samp.newthings.Utils.writeLog(activity,'e',"ข้อผิดพลาด: " + e.getMessage());
                }
            }
            postContent[0] = tw_content.getText().toString();
            postLink[0] = tw_link.getText().toString();
            if (postLink[0].isEmpty() || tw_link.getText().toString().contains("http")) {
                if(sActivity.getCurrentFocus() != null) {
                    InputMethodManager inputManager = (InputMethodManager) sActivity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(sActivity.getCurrentFocus().getWindowToken(), 0);
                }

                // The fields are cleared only after postContent and postLink have captured their
                // text, so the values passed on below are unaffected.
                tw_content.setText("");
                tw_link.setText("");
                // The local copy is added before sending, so it appears in the feed even if the
                // send below throws.
                addTwitter(name, postContent[0], postLink[0]);
                try {
                    // Strings are immutable, so the '|' goes only into the sent text; the post
                    // added above keeps the original content.
                    postContent[0] = postContent[0] + '|';
                    // ISO-8859-11 is the Latin/Thai charset; the checked exception arises only if
                    // the runtime lacks it, and it is rethrown unchecked.
                    NvEventQueueActivity.getInstance().sendTwitter(postContent[0].getBytes("ISO-8859-11"), postLink[0].getBytes("ISO-8859-11"));
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
                // Returns from the compose panel to the phone view.
                activity.findViewById(R.id.iphone).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.rvTwitterPost).setVisibility(View.GONE);
            } else {
                Toasty.warning(activity, "กรุณากรอกลิงค์รูปภาพที่ถูกต้อง", Toast.LENGTH_LONG).show();
            }
        });

        // Draws the back and add buttons above their sibling views so they stay visible and
        // tappable.
        activity.findViewById(R.id.twitter_back).bringToFront();
        activity.findViewById(R.id.twitter_add).bringToFront();

        // Closes the compose panel without posting; the typed text stays in the fields for the
        // next time it opens.
        activity.findViewById(R.id.twiiter_post_close).setOnClickListener(v->{
            activity.findViewById(R.id.iphone).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.rvTwitterPost).setVisibility(View.GONE);
            if (sActivity.getCurrentFocus() != null) {
                InputMethodManager inputManager = (InputMethodManager) sActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(sActivity.getCurrentFocus().getWindowToken(), 0);
            }
        });

        // Plays the click animation and swaps the phone view for the compose panel.
        activity.findViewById(R.id.twitter_add).setOnClickListener(view-> {
            view.startAnimation(AnimationUtils.loadAnimation(sActivity, R.anim.button_click));
            activity.findViewById(R.id.iphone).setVisibility(View.GONE);
            activity.findViewById(R.id.rvTwitterPost).setVisibility(View.VISIBLE);
        });

        // The panel starts hidden; show() displays it.
        Utils.HideLayout(mainLayout,false);
    }

    // Shows the tapped tweet image in the zoom view
    public static void clickImage(Context context, String imageUrl) {
        // This relies on the static sActivity, so a Twitter must have been constructed first. The
        // context is used only by Glide.
        ImageView imgTwitter = sActivity.findViewById(R.id.twImage);
        sActivity.findViewById(R.id.iphone).setVisibility(View.GONE);
        sActivity.findViewById(R.id.twZoomPhoto).setVisibility(View.VISIBLE);
        Glide.with(context).load(imageUrl).into(imgTwitter);
    }

    // Hides the keyboard for the given view, hides the panel, tells the game the tab closed, drops
    // recycled row views and empties the feed list.
    public void close(final Activity activity, final View view) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        Utils.HideLayout(mInputLayout, true);
        NvEventQueueActivity.getInstance().onTabClose();
        mTwitterList.getRecycledViewPool().clear();
        final TwitterAdapter adapter = (TwitterAdapter) mTwitterList.getAdapter();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        mTwitterData.clear();

    }

    // Empties the shared feed list without refreshing the RecyclerView.
    public void clearStat() {
        mTwitterData.clear();
    }

    // Inserting at index 0 keeps the newest post first; a notification with the post's name and
    // content is also sent through the game activity.
    public void addTwitter(String name, String content, String urlImage){
            mTwitterData.add(0, new TwitterData(name, content, urlImage));
            NvEventQueueActivity.getInstance().getNotification(2, name, content, 5);
            final TwitterAdapter adapter = (TwitterAdapter) mTwitterList.getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
    }

    // Each call makes a fresh adapter and layout manager over the same list, which also drops any
    // filter applied through the previous adapter.
    public void show(boolean withAnimation) {
        mTwitterAdapter = new TwitterAdapter(mTwitterData);
        mTwitterList.setLayoutManager(new LinearLayoutManagerWrapper(NvEventQueueActivity.getInstance()));
        mTwitterList.setAdapter(mTwitterAdapter);
        Utils.ShowLayout(mInputLayout,withAnimation);
    }

    public ConstraintLayout getInputLayout() {
        return mInputLayout;
    }
}
