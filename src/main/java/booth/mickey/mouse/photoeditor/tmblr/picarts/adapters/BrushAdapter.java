/*
 * Shows brush image strings in a RecyclerView of row_item_brush rows and reports taps to one
 * listener. The constructor keeps the caller's list by reference, so the caller changes that list
 * and notifies the adapter itself. At bind time each string goes to the supplied Universal Image
 * Loader instance, and each holder sends its clicks back through the adapter's listener field.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.MagicActivity;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.Logger;
import booth.mickey.mouse.photoeditor.tmblr.picarts.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.BrushViewHolder> {

    private ItemClickListener listener;
    /**
     * The constructor replaces this empty list with the caller's list. That list is not copied, so
     * a null argument makes getItemCount throw.
     */
    private List<String> brushes = new ArrayList<>();
    private Context context;
    private ImageLoader imageLoader;

    public BrushAdapter(MagicActivity context, ArrayList<String> brushes, ImageLoader imageLoader) {
        this.context = context;
        this.brushes = brushes;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemCount() {
        return this.brushes.size();
    }

    @Override
    public BrushViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BrushViewHolder holder, int position) {
        bindBrush(holder, position);
    }

    /**
     * Only the last listener set is used. Passing null turns taps into no-ops.
     */
    public void setOnItemClickListener(BrushAdapter.ItemClickListener listener) {
        this.listener = listener;
    }

    public void bindBrush(BrushViewHolder holder, int position) {
        // These reads happen outside the try. An out-of-range position throws at get, and a null
        // entry throws at toString on the next line.
        String brush = brushes.get(position);

        System.out.println("emoji_path......................" + brush.toString());

        try {
            // Both clears run first, so a recycled holder does not keep showing the previous brush
            // while the loader fetches the new one.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);

            // Any exception from the loader call is passed to Logger, and the row stays blank.
            imageLoader.displayImage(brushes.get(position), holder.image);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public BrushViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.row_item_brush, parent, false);

        BrushViewHolder vh = new BrushViewHolder(v);
        return vh;
    }

    public class BrushViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;

        public BrushViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_main_gallery);

            view.setTag(view);
            view.setOnClickListener(this);
            // The image has the same handler as the row. A tap on the image passes the ImageView
            // to the listener, and a tap elsewhere on the row passes the row.
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder's
                // position is pending, and the listener receives that value unchanged.
                listener.onItemClick(view, getAdapterPosition());
            }

        }

    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
