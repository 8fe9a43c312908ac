/*
 * Lists AppInfo entries in a RecyclerView of item_moreapps cells, with a title and a square icon,
 * and forwards taps to one listener. The constructor keeps the list by reference. Binding sets the
 * title and then picks the icon source. An empty icon URL selects the entry's own image, other
 * URLs go to Glide, and an exception thrown while choosing falls back to the image. Each holder
 * sizes its thumbnail once from the screen width.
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

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.MoreAppsViewHolder> {

    private ItemClickListener listener;
    private List<AppInfo> apps;
    private Context context;

    /**
     * The list is stored, not copied. A null list makes getItemCount throw on first layout.
     */
    public MoreAppsAdapter(Context context, List<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public MoreAppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MoreAppsViewHolder holder, int position) {
        bindApp(holder, position);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void bindApp(MoreAppsViewHolder holder, int position) {
        AppInfo app = apps.get(position);

        // The title is set first, so it still shows when the icon falls back.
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
                // Glide loads asynchronously, so a download that fails later does not reach the
                // catch. Only exceptions thrown while starting the request do.
                Glide.with(context)
                        .load(app.getIconUrl())
                        .into(holder.thumbnail);
            }
        } catch (Exception e) {
            // The exception text is printed before the fallback load. An exception from the
            // fallback itself is not caught.
            System.out.println("" + e.toString());

            Glide.with(context)
                    .load(app.getImage())
                    .into(holder.thumbnail);
        }
    }

    public MoreAppsViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_moreapps, parent, false);

        MoreAppsViewHolder vh = new MoreAppsViewHolder(v);
        return vh;
    }

    public class MoreAppsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnail;
        public TextView title;
        /**
         * The size is fixed when the holder is created. A later change in screen width only
         * affects holders created afterwards.
         */
        private final int size;


        public MoreAppsViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            // Square thumbnail for a four-column grid
            size = ((context.getResources().getDisplayMetrics().widthPixels) - (4 * context.getResources().getDimensionPixelSize(R.dimen.inline_padding))) / 4;

            // Worked example: a 1080 px screen with an inline_padding of 16 px gives (1080 - 64) /
            // 4 = 254 px. Integer division drops any remainder, and only the thumbnail is resized,
            // not the title.
            ViewGroup.LayoutParams layoutParams = thumbnail.getLayoutParams();
            layoutParams.height = size;
            layoutParams.width = size;
            thumbnail.setLayoutParams(layoutParams);

            view.setTag(view);
            view.setOnClickListener(this);
            title.setOnClickListener(this);
            // The row, the title and the thumbnail share one handler. The listener receives
            // whichever view was tapped.
            thumbnail.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The listener can receive RecyclerView.NO_POSITION (-1) while the holder's
                // position is pending.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
