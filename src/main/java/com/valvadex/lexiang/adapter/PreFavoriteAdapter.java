/*
 * Feeds a SwipeListView with the user's favorite restaurants, one row each, showing the name,
 * monthly sales, minimum order amount, star rating, distance and a logo that FinalBitmap loads.
 * Rows are reused through a ViewHolder in the view tag, and the parent is cast to SwipeListView on
 * every bind, so the adapter only works inside that list. Each row's button passes its position to
 * the RefreshListItem given to setCallbackItem, so the callback has to be set before any button is
 * pressed.
 */
package com.valvadex.lexiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.common.IsNullUtils;
import com.valvadex.lexiang.demo.RefreshListItem;
import com.valvadex.lexiang.objects.GetfavoriteByphone;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PreFavoriteAdapter extends BaseAdapter {

	private Context context;
	private List<GetfavoriteByphone> getfavoriteByphonesList;
	private FinalBitmap fb;

	public PreFavoriteAdapter(Context context,
			List<GetfavoriteByphone> getfavoriteByphonesList) {
		super();
		this.context = context;
		this.getfavoriteByphonesList = getfavoriteByphonesList;
		// One FinalBitmap per adapter loads every row's logo from its URL.
		fb = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		return getfavoriteByphonesList.size();
	}

	@Override
	public GetfavoriteByphone getItem(int position) {
		return getfavoriteByphonesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only a new row inflates favorite_row and looks up its child views. A reused row gets its
		// holder back from the tag.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater
					.inflate(R.layout.favorite_row, parent, false);
			holder = new ViewHolder();
			holder.bAction3 = (Button) convertView
					.findViewById(R.id.example_row_b_action_3);
			holder.logo = (ImageView) convertView.findViewById(R.id.logo);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.hui = (ImageView) convertView.findViewById(R.id.hui);
			holder.jian = (ImageView) convertView.findViewById(R.id.jian);
			holder.star = (RatingBar) convertView.findViewById(R.id.star);
			holder.comment = (TextView) convertView.findViewById(R.id.comment);
			holder.sale = (TextView) convertView.findViewById(R.id.sale);
			holder.sentout = (TextView) convertView.findViewById(R.id.sendout);
			holder.far = (TextView) convertView.findViewById(R.id.far);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		((SwipeListView) parent).recycle(convertView, position);

		GetfavoriteByphone getfavoriteByphone = new GetfavoriteByphone();
		getfavoriteByphone = getfavoriteByphonesList.get(position);
		// Each text field is built by string concatenation, so a null value from the item shows as
		// the text null next to its suffix.
		holder.name.setText(getfavoriteByphone.getRES_NAME());
		holder.sale.setText("月销售" + getfavoriteByphone.getBUY_COUNT_MONTH() + "单");
		holder.sentout.setText(getfavoriteByphone.getRES_MONEY() + "元起送");
		// STAR is a numeric string, for example "4.5". One that is missing or not a number shows no
		// stars.
		try {
			// RuntimeException covers both the NumberFormatException for text that is not a number
			// and the NullPointerException that Float.parseFloat throws on null.
			holder.star.setRating(Float.parseFloat(getfavoriteByphone.getSTAR()));
		} catch (RuntimeException e) {
			holder.star.setRating(0);
		}
		holder.far.setText(getfavoriteByphone.getRES_FAR() + "公里内");

		// A missing image path falls back to the default drawable, and a reused row drops the logo
		// it showed. Otherwise the image is loaded from the server path plus PHONE_PATH.
		if (IsNullUtils.isNull(getfavoriteByphone.getPHONE_PATH())) {
			holder.logo.setImageDrawable(null);
			holder.logo.setBackgroundResource(R.drawable.moren);
		} else {
			fb.display(holder.logo, "http://www.shop-images.example:8001/"
					+ getfavoriteByphone.getPHONE_PATH());
		}
		// The listener is replaced on every bind so it reports the position this row shows now,
		// not one from before the row was reused.
		holder.bAction3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callbackItem.callRefreshItem(position);
			}
		});

		return convertView;
	}

	/**
	 * Gets the position of the row whose button was pressed. It stays null until setCallbackItem
	 * is called.
	 */
	private RefreshListItem callbackItem;

	public RefreshListItem getCallbackItem() {
		return callbackItem;
	}

	public void setCallbackItem(RefreshListItem callbackItem) {
		this.callbackItem = callbackItem;
	}

	/**
	 * Caches one favorite row's child views and is stored as that row's tag.
	 */
	static class ViewHolder {

		public ViewGroup deleteHolder;
		public TextView far;

		public ImageView logo;
		public TextView name;
		public ImageView hui;
		public ImageView jian;
		public RatingBar star;
		public TextView comment;
		public TextView sale;
		public TextView sentout;
		public Button bAction3;

	}
}
