package booth.mickey.mouse.photoeditor.tmblr.picarts.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.Logger;
import booth.mickey.mouse.photoeditor.tmblr.picarts.R;
import booth.mickey.mouse.photoeditor.tmblr.picarts.model.ToolOption;

import java.util.ArrayList;

/**
 * Color swatch list backed by ToolOption items. Each color is parsed as a color string, and the
 * selected flag shows the check mark.
 */
public final class ColorAdapter extends BaseAdapter {

	private String tag = getClass().getSimpleName();
	private ArrayList<ToolOption> items = new ArrayList<>();
	private Activity activity;
	private LayoutInflater inflater;

	public ColorAdapter(Activity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ToolOption getColorItem(int position) {
		return items.get(position);
	}

	/**
	 * Copies the items into this adapter's own list, so later edits to the caller's list are not
	 * seen until setItems runs again. A null argument makes addAll throw after clear, which leaves
	 * the adapter empty.
	 */
	public void setItems(ArrayList<ToolOption> items) {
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
		return getColorItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is replaced.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ColorViewHolder holder;
		// Rows are recycled. The holder is stored as the view tag on the first inflate and read
		// back later, so the findViewById lookups run once per row view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_item_color, null);
			holder = new ColorViewHolder();
			holder.colorView = (ImageView) convertView
					.findViewById(R.id.iv_color);
			holder.selectedView = (ImageView) convertView
					.findViewById(R.id.iv_selected);
			convertView.setTag(holder);
		} else {
			holder = (ColorViewHolder) convertView.getTag();
		}

		try {
			// Color.parseColor throws IllegalArgumentException on a color it cannot parse. The
			// catch keeps the list from crashing, but a recycled row then keeps its previous color
			// and check mark.
			holder.colorView.setBackgroundColor(Color
					.parseColor(items.get(position).color));
			if (items.get(position).selected) {
				holder.selectedView.setVisibility(View.VISIBLE);
			} else {
				holder.selectedView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

		return convertView;
	}

	public class ColorViewHolder {
		ImageView colorView;
		ImageView selectedView;
	}
}
