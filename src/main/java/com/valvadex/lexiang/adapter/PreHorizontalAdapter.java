/*
 * Binds a list of Resturant objects to item views for an AdapterView. Each row is an inflated
 * pre_horizontal_item that shows the restaurant's RES_NAME and an image. Views are recycled
 * through a HolderView kept in each view's tag. Images load through a single FinalBitmap instance,
 * from the restaurant's PHONE_PATH joined onto Constants.IP.
 */
package com.valvadex.lexiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvadex.lexiang.R;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.common.IsNullUtils;
import com.valvadex.lexiang.objects.Resturant;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PreHorizontalAdapter extends BaseAdapter {

	private Context mContext;
	private List<Resturant> mList;
	private FinalBitmap fb;

	public PreHorizontalAdapter(Context context, List<Resturant> list) {
		this.mContext = context;
		mList = list;
		// One FinalBitmap is created per adapter and reused for every row, so all image loads for
		// this list go through the same instance.
		fb = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so it does not follow an item when the list is reordered
		// or shortened.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			// Passing parent with attachToRoot false applies the item's layout parameters without
			// adding the view, because the AdapterView adds it itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pre_horizontal_item, parent, false);
			holderView.nameTextView = (TextView) convertView.findViewById(R.id.name);
			holderView.resImageView = (ImageView) convertView.findViewById(R.id.res_image);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		Resturant resturant  = mList.get(position);
		holderView.nameTextView.setText(resturant.getRES_NAME());
		// A reused item drops the image it showed, so the default drawable shows through.
		if (IsNullUtils.isNull(resturant.getPHONE_PATH())) {
			holderView.resImageView.setImageDrawable(null);
			holderView.resImageView.setBackgroundResource(R.drawable.moren);
		} else {
			// The full image URL is Constants.IP followed directly by the stored path, with
			// nothing inserted between them.
			fb.display(holderView.resImageView, Constants.IP+resturant.getPHONE_PATH());
		}
		return convertView;
	}

	class HolderView {
		TextView nameTextView;
		ImageView resImageView;
	}

}
