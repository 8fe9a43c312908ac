package booth.mickey.mouse.photoeditor.tmblr.picarts.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import booth.mickey.mouse.photoeditor.tmblr.picarts.R;
import booth.mickey.mouse.photoeditor.tmblr.picarts.model.ToolState;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-column grid of emoji images read from the app's assets. Each ToolState's assetPath is a path
 * relative to the assets folder.
 */
public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {

    private ItemClickListener listener;
    private List<ToolState> emojis = new ArrayList<>();
    private Context context;

    /**
     * The list is stored, not copied. A null list makes getItemCount throw.
     */
    public EmojiAdapter(Activity context, ArrayList<ToolState> emojis) {
        this.context = context;
        this.emojis = emojis;
    }

    @Override
    public int getItemCount() {
        return this.emojis.size();
    }

    @Override
    public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(EmojiViewHolder holder, int position) {
        bindEmoji(holder, position);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void bindEmoji(EmojiViewHolder holder, int position) {
        ToolState emoji = emojis.get(position);

        // emoji.assetPath is read before loading, so a null entry throws here.
        System.out.println("emoji_path......................" + emoji.assetPath);

        Glide.with(context)
                .load(Uri.parse("file:///android_asset/" + emoji.assetPath))
                .into(holder.image);
    }

    public EmojiViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_emojie, parent, false);

        EmojiViewHolder vh = new EmojiViewHolder(v);
        return vh;
    }

    public class EmojiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        /**
         * The size is fixed when the holder is created. A later change in screen width only
         * affects holders created after it.
         */
        private final int size;


        public EmojiViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.imageview);
            // Square cell for a two-column grid
            size = ((context.getResources().getDisplayMetrics().widthPixels) - (3 * context.getResources().getDimensionPixelSize(R.dimen.inline_padding))) / 2;

            // Worked example: a widthPixels of 1080 and an inline_padding of 16 px give (1080 -
            // 48) / 2 = 516 px, and integer division drops any odd pixel. The image's existing
            // params are changed and then set back so that width equals height.
            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
            layoutParams.height = size;
            layoutParams.width = size;
            image.setLayoutParams(layoutParams);


            view.setTag(view);
            view.setOnClickListener(this);
            // The row and the image share one handler. The listener receives whichever view was
            // tapped.
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The listener can receive RecyclerView.NO_POSITION (-1) if the tap lands while
                // the holder's position is pending.
                listener.onItemClick(view, getAdapterPosition());
            }

        }

    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
