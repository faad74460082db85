/*
 * Binds a list of Resturant items to horizontal_item rows, each showing the name, a monthly sales
 * label and an image that FinalBitmap loads from a URL. Rows are reused through a HolderView kept
 * in the view tag. The list passed in is kept as the adapter's data, so later changes to it show
 * once the adapter is notified.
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
import com.valvadex.lexiang.common.IsNullUtils;
import com.valvadex.lexiang.objects.Resturant;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class HorizontalAdapter extends BaseAdapter {

	private Context mContext;

	private List<Resturant> mList;

	private FinalBitmap fb;

	public HorizontalAdapter(Context mContext, List<Resturant> mList) {
		super();
		this.mContext = mContext;
		this.mList = mList;
		// One FinalBitmap per adapter, created from the context, loads every row's image from its
		// URL into the row's ImageView.
		fb = FinalBitmap.create(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int index) {
		return mList.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;

		// Only a new row inflates the layout and looks up its three views. A reused row takes the
		// cached holder from its tag.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.horizontal_item, parent, false);
			holderView.nameTextView = (TextView) convertView.findViewById(R.id.name);
			holderView.buyMonthTextView = (TextView) convertView
					.findViewById(R.id.buy_count_month_textview);
			holderView.resImageView = (ImageView) convertView
					.findViewById(R.id.res_image);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		Resturant rs = mList.get(position);
		holderView.nameTextView.setText(rs.getRES_NAME());
		// A row with no image path drops the image a reused row showed and gets the default
		// drawable. Otherwise the image is loaded from the image server path with PHONE_PATH
		// appended.
		if (IsNullUtils.isNull(rs.getPHONE_PATH())) {
			holderView.resImageView.setImageDrawable(null);
			holderView.resImageView.setBackgroundResource(R.drawable.moren);
		} else {
			fb.display(holderView.resImageView,
					"http://www.shop-images.example:8001/" + rs.getPHONE_PATH());
		}
		// BUY_COUNT_MONTH is placed between a fixed prefix and suffix by string concatenation, so
		// a null count shows as the text null.
		holderView.buyMonthTextView
				.setText("月销量" + rs.getBUY_COUNT_MONTH() + "份");
		return convertView;
	}

	/**
	 * The child views of one row, stored as that row's tag.
	 */
	class HolderView {
		TextView nameTextView;
		TextView buyMonthTextView;
		ImageView resImageView;
	}
}
