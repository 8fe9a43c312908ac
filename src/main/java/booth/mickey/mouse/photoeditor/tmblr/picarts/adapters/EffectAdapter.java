/*
 * Binds ToolItem entries to row_item_effect rows in a RecyclerView and forwards taps to one
 * listener. The constructor keeps the caller's list by reference, so the caller mutates it and
 * notifies the adapter. On each bind the row image is resolved from the item's name and the mark
 * follows its selected flag. Holders send their clicks back through the adapter's listener field.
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
import booth.mickey.mouse.photoeditor.tmblr.picarts.model.ToolItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Effect preview list. Each ToolItem name is a drawable resource name looked up at bind time, and
 * its selected flag shows the selection mark.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {

    private ItemClickListener listener;
    private List<ToolItem> effects = new ArrayList<>();
    private Context context;

    /**
     * The list is stored, not copied. A null list makes getItemCount throw on first layout.
     */
    public EffectAdapter(MagicActivity context, ArrayList<ToolItem> effects) {
        this.context = context;
        this.effects = effects;
    }

    @Override
    public int getItemCount() {
        return this.effects.size();
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {
        bindEffect(holder, position);
    }

    public void setOnItemClickListener(EffectAdapter.ItemClickListener listener) {
        this.listener = listener;
    }

    public void bindEffect(EffectViewHolder holder, int position) {
        ToolItem item = effects.get(position);

        // This line is outside the try, so a null entry or an out-of-range position throws here
        // before any view is touched.
        System.out.println("emoji_path......................" + item.toString());

        try {
            // Both clears run before the lookup, so a recycled holder starts empty.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);

            // Effect previews are drawables looked up by name
            holder.image.setImageResource(context.getResources().getIdentifier(effects.get(position).name, "drawable", context.getPackageName()));
            // getIdentifier returns 0 when no drawable has that name, and setImageResource(0)
            // leaves the image empty without throwing. An unknown name therefore gives a blank
            // cell whose mark is still updated. Both branches set visibility, so a recycled holder
            // never keeps the previous item's mark.
            if (effects.get(position).selected) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Exceptions are passed to Logger. The row keeps whatever the steps before the failure
            // had set.
            Logger.logException(e);
        }
    }

    public EffectViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.row_item_effect, parent, false);

        EffectViewHolder vh = new EffectViewHolder(v);
        return vh;
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public ImageView selectedIcon;

        public EffectViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_main_gallery);
            selectedIcon = (ImageView) view.findViewById(R.id.iv_selected);

            view.setTag(view);
            view.setOnClickListener(this);
            // The row and the image share one handler. The view passed to the listener is
            // whichever one was tapped.
            image.setOnClickListener(this);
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
