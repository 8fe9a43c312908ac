/*
 * Turns the folders named in the launching intent into one ordered list of sticker image files
 * under AdConstants.STORAGE_PATH, then shows that list in a three-column grid. onCreate fills the
 * stickers list through addFolder before it attaches the adapter, so the adapter reads a list that
 * is already complete. A tap goes from the adapter back to openSticker, which passes the file's
 * absolute path on. The receiver registered at the end of onCreate is unregistered in onDestroy.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AdConstants;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.Logger;
import booth.mickey.mouse.photoeditor.tmblr.picarts.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Grid of the sticker files in the folders Edit_photo passes ("c1".."c20", or "sticker_type").
 * A tap opens StikerEdit; the list finishes on StikerEdit's "ACTION_LIST" broadcast.
 */
public class StickerList extends AdBaseActivity {

    /**
     * addFolder appends to this list and the adapter reads it by position; entries are in folder
     * order, and each folder's entries are sorted.
     */
    private ArrayList<File> stickers = new ArrayList<>();

    /**
     * Finishes only when the broadcast carries a FINISHLIST extra, and the extra's value is never
     * read, so an ACTION_LIST broadcast without that key leaves the list open.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey("FINISHLIST")) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_list);

        Intent in = getIntent();
        // A sticker_type extra wins over the numbered extras: for example sticker_type "hearts"
        // reads the folder sticker/hearts/, and c1..c20 are then ignored.
        if (in.hasExtra("sticker_type")) {
            addFolder("sticker/" + in.getStringExtra("sticker_type") + "/");
        } else {
            for (int i = 1; i <= 20; i++) {
                String folder = in.getStringExtra("c" + i);
                // Missing extras and the "NO/NO/NO" placeholder are skipped, so gaps among c1..c20
                // are allowed.
                if (folder != null && !folder.equals("NO/NO/NO")) {
                    addFolder(folder);
                }
            }
        }

        RecyclerView rv = (RecyclerView) findViewById(R.id.rv_stickers);
        rv.setLayoutManager(new GridLayoutManager(this, 3));
        rv.setAdapter(new StickerGridAdapter());

        registerReceiver(finishReceiver, new IntentFilter("ACTION_LIST"));
    }

    private void addFolder(String folder) {
        // listFiles returns null when the path does not exist or is not a directory; that case is
        // logged and otherwise ignored, and an empty folder simply adds nothing.
        File[] files = new File(AdConstants.STORAGE_PATH + folder).listFiles();
        if (files == null) {
            Logger.log(logTag, "no sticker folder " + folder);
            return;
        }
        // File compares by path name, so the grid order stays the same from run to run.
        Arrays.sort(files);
        for (File f : files) {
            // The extension check is case-insensitive, so "A.PNG" is kept, while files with any
            // other extension are left out.
            String name = f.getName().toLowerCase();
            if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".webp")) {
                stickers.add(f);
            }
        }
    }

    private void openSticker(File sticker) {
        Intent intent = new Intent(getApplicationContext(), StikerEdit.class);
        intent.putExtra("sticker_path", sticker.getAbsolutePath());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // the failure is only logged and super.onDestroy still runs.
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    class StickerGridAdapter extends RecyclerView.Adapter<StickerGridAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sticker_list, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            // Glide is given the application context, so the load follows the application's
            // lifecycle rather than this activity's.
            Glide.with(getApplicationContext()).load(stickers.get(position)).into(holder.image);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSticker(stickers.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            ImageView image;

            Holder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.img_sticker_item);
            }
        }
    }
}
