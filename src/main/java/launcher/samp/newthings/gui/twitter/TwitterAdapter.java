/*
 * Shows the posts of a TwitterData list as rows of the hassle_twitter_item layout and can narrow
 * them by author name. The list passed in is the Twitter class's own list, so posts added there
 * appear here after a refresh. Rows with an image link load it through Glide, and tapping that
 * image hands the link to Twitter.clickImage. Filtering replaces the list the rows read from,
 * while mTwitterDataAll keeps the full one.
 */
package launcher.samp.newthings.gui.twitter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import launcher.samp.newthings.R;

public class TwitterAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * The list rows are read from; it starts as the full feed and is swapped by publishResults.
     */
    private List<TwitterData> mTwitterData;
    /**
     * Same object as the constructor argument, so it keeps seeing posts Twitter adds later; each
     * filter pass searches it.
     */
    private final List<TwitterData> mTwitterDataAll;
    private Context context;

    public TwitterAdapter(List<TwitterData> twitterData) {
        this.mTwitterData = twitterData;
        this.mTwitterDataAll = twitterData;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hassle_twitter_item, parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The adapter is declared without a holder type, so the framework's call is cast to this
        // class's ViewHolder and passed to the typed overload.
        onBindViewHolder((ViewHolder) holder, position);
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        final TwitterData data = mTwitterData.get(position);
        holder.TwitterName.setText(data.getName());
        holder.TwitterContent.setText(data.getContent());
        final Context context = holder.itemView.getContext();
        // Posts made through Twitter always carry the link field's text, so this is an empty
        // string, not null, when no link was given.
        if (data.getImages().isEmpty()) {
            holder.TwitterImage.setVisibility(View.GONE);
        } else {
            holder.TwitterImage.setVisibility(View.VISIBLE);
            Glide.with(context).load(data.getImages()).into(holder.TwitterImage);
            // The listener is set only for rows with an image; a reused row that later holds a
            // post without one keeps its old listener, but its image view is hidden.
            holder.TwitterImage.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Twitter.clickImage(context, data.getImages());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mTwitterData.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<TwitterData> filteredPosts = new ArrayList<>();
                // Each filter searches the whole feed, and an empty one restores it.
                if (charString.isEmpty()) {
                    filteredPosts = mTwitterDataAll;
                } else {
                    for (TwitterData post : mTwitterDataAll) {
                        // Case-insensitive substring match on the name, with null names skipped:
                        // "ab" matches "Abby" and "Crab".
                        if (post.getName() != null && post.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredPosts.add(post);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredPosts;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // This swaps the adapter's list reference. After a non-empty filter, posts added
                // to Twitter's list no longer appear in this adapter until an empty filter.
                mTwitterData = (List<TwitterData>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holds the three views a row fills; only the name, content and image views are looked up.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View mView;
        private List<TwitterData> mFields;
        public TextView TwitterName;
        public TextView TwitterContent;
        public ImageView TwitterImage;
        public ConstraintLayout View;

        public View getView() { return mView; }
        /**
         * Looks up the row's views once per inflated row so binding does not search the view tree
         * again.
         */
        public ViewHolder(View view) {
            super(view);
            TwitterName = view.findViewById(R.id.tvTwitterName);
            TwitterContent = view.findViewById(R.id.tvTwitterContent);
            TwitterImage = view.findViewById(R.id.ivTwitterImage);
        }

    }
}
