/*
 * Shows image paths as photo_item cells in a RecyclerView, loading each through Glide with a
 * default placeholder. The list starts empty and changes only through setPaths, which swaps in all
 * entries and notifies the adapter. Holders register no click listener, so taps on cells are not
 * reported.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import booth.mickey.mouse.photoeditor.tmblr.picarts.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {

    /**
     * The adapter owns this list. setPaths copies the caller's entries in, so later changes to the
     * caller's list are not seen.
     */
    private List<String> paths = new ArrayList<String>();
    private Context context;


    public ThumbnailAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
        bindThumbnail(holder, position);
    }

    /**
     * position must be within the current paths list.
     */
    public void bindThumbnail(ThumbnailViewHolder holder, int position) {
        // Glide shows the placeholder until the load finishes. A new bind on a recycled thumb
        // replaces the earlier request on that view.
        Glide.with(context)
                .load(paths.get(position))
                .placeholder(R.drawable.app_image_default)
                .into(holder.thumb);
    }

    public void setPaths(ArrayList<String> photos) {
        // A null photos list throws from addAll after the clear, so notifyDataSetChanged is
        // skipped.
        paths.clear();
        paths.addAll(photos);
        this.notifyDataSetChanged();
    }

    public ThumbnailViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.photo_item, parent, false);

        ThumbnailViewHolder vh = new ThumbnailViewHolder(v);
        return vh;
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder  {
        public ImageView thumb;

        public ThumbnailViewHolder(View view) {
            super(view);
            // The holder keeps this lookup so each bind avoids findViewById.
            thumb = (ImageView) view.findViewById(R.id.img);
        }

    }

}
