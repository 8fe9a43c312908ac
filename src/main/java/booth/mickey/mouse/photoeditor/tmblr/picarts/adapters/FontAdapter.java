/*
 * Feeds font samples to a ListView-style adapter and reuses row views through a holder stored in
 * each row's tag. setItems copies the given settings into the adapter's own list and notifies
 * observers. getView then reads that list by position to set the sample typeface and the check
 * mark.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.Logger;
import booth.mickey.mouse.photoeditor.tmblr.picarts.R;
import booth.mickey.mouse.photoeditor.tmblr.picarts.model.ToolSetting;

import java.util.ArrayList;

/**
 * Font sample list. Each ToolSetting fontPath is an asset path to a font file, drawn as "Aa", and the
 * active flag shows the check mark.
 */
public final class FontAdapter extends BaseAdapter {

	private String tag = getClass().getSimpleName();
	/**
	 * Only setItems changes this list, so later edits to the caller's list stay unseen until
	 * setItems runs again.
	 */
	private ArrayList<ToolSetting> items = new ArrayList<>();
	private Activity activity;
	private LayoutInflater inflater;

	public FontAdapter(Activity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ToolSetting getFontItem(int position) {
		return items.get(position);
	}

	/**
	 * With a null argument, addAll throws after clear and Logger receives the exception. The
	 * adapter ends empty but still notifies, so five items become zero.
	 */
	public void setItems(ArrayList<ToolSetting> items) {
		try {
			this.items.clear();
			this.items.addAll(items);
		} catch (Exception e) {
			Logger.logException(e);
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getFontItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever the list changes.
		return position;
	}

	/**
	 * Because inflate gets a null root, the row layout's root layout_* attributes are not resolved
	 * against a parent. The annotation silences the lint warning about that.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FontViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_item_text, null);
			holder = new FontViewHolder();
			holder.label = (TextView) convertView
					.findViewById(R.id.txt_font_style);
			holder.selectedView = (ImageView) convertView
					.findViewById(R.id.iv_selected);
			// Storing the holder in the tag lets a recycled convertView skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (FontViewHolder) convertView.getTag();
		}

		try {
			holder.label.setText("Aa");
			// A new Typeface is created from assets on every bind. If the asset cannot be loaded,
			// the call throws and the catch logs it. The recycled label then keeps its old
			// typeface, and the check mark keeps its old visibility.
			holder.label.setTypeface(Typeface.createFromAsset(
					activity.getAssets(), items.get(position).fontPath));
			// Both branches set visibility, so a reused row never keeps another item's mark.
			if (items.get(position).active) {
				holder.selectedView.setVisibility(View.VISIBLE);
			} else {
				holder.selectedView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

		return convertView;
	}

	public class FontViewHolder {
		TextView label;
		ImageView selectedView;
	}
}
