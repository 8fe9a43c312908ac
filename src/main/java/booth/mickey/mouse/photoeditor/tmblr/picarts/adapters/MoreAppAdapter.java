/*
 * Lists AppInfo entries in a RecyclerView as rows of a title and an icon, and forwards taps to one
 * listener. The constructor keeps the list by reference. Binding sets the title and then picks the
 * icon source. An empty icon URL selects the entry's own image, any other URL is loaded by Glide,
 * and an exception thrown while choosing also falls back to the image.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import booth.mickey.mouse.photoeditor.tmblr.picarts.Idea.AppInfo;
import booth.mickey.mouse.photoeditor.tmblr.picarts.R;

import com.bumptech.glide.Glide;

import java.util.List;

public class MoreAppAdapter extends RecyclerView.Adapter<MoreAppAdapter.MoreAppViewHolder> {

    private ItemClickListener listener;
    private List<AppInfo> apps;
    private Context context;

    /**
     * The list is stored, not copied. A null list makes getItemCount throw on first layout.
     */
    public MoreAppAdapter(Context context, List<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public MoreAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MoreAppViewHolder holder, int position) {
        bindApp(holder, position);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void bindApp(MoreAppViewHolder holder, int position) {
        AppInfo app = apps.get(position);

        // The title is set before the icon logic, so it still shows when the icon falls back.
        holder.title.setText(app.getTitle());

        String url = app.getIconUrl();
        // A null icon URL makes url.equals throw. That case, like any exception from the loader
        // calls, ends in the catch, which falls back to getImage.
        try {
            // Fall back to the bundled image when no icon URL is set
            if (url.equals("")) {
                Glide.with(context)
                        .load(app.getImage())
                        .into(holder.thumbnail);
            } else {
                // Glide loads asynchronously. A URL that later fails to download does not reach
                // the catch; only exceptions thrown while starting the request do.
                Glide.with(context)
                        .load(app.getIconUrl())
                        .into(holder.thumbnail);
            }
        } catch (Exception e) {
            // The exception text is printed before the fallback load. An exception from the
            // fallback itself is not caught here.
            System.out.println("" + e.toString());

            Glide.with(context)
                    .load(app.getImage())
                    .into(holder.thumbnail);
        }
    }

    public MoreAppViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_fmoreapp, parent, false);

        MoreAppViewHolder vh = new MoreAppViewHolder(v);
        return vh;
    }

    public class MoreAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnail;
        public TextView title;

        public MoreAppViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

            view.setTag(view);
            view.setOnClickListener(this);
            title.setOnClickListener(this);
            // The row, the title and the thumbnail share one handler. The view passed to the
            // listener is whichever of the three was tapped.
            thumbnail.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The position can be RecyclerView.NO_POSITION (-1) if the tap lands while the
                // holder's position is pending.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
