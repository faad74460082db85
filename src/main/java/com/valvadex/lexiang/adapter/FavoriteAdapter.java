/*
 * Shows favourite shops in a swipe list, with logo, name, rating, monthly sales, minimum order and
 * distance on each row. Logos load through a FinalBitmap instance created with the adapter. Each
 * row's action button reports its position to the RefreshListItem set through setCallbackItem.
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

public class FavoriteAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Must be set before any action button is pressed; the click handler calls it without a null
	 * check.
	 */
	private RefreshListItem callbackItem;
    private FinalBitmap fb;
	public RefreshListItem getCallbackItem() {
		return callbackItem;
	}

	public void setCallbackItem(RefreshListItem callbackItem) {
		this.callbackItem = callbackItem;
	}

	private List<GetfavoriteByphone> getfavoriteByphonesList;

	public FavoriteAdapter(Context context,
			List<GetfavoriteByphone> getfavoriteByphonesList) {
		this.context = context;
		this.getfavoriteByphonesList = getfavoriteByphonesList;
		// One loader per adapter, shared by all rows for logo downloads.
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

	static class ViewHolder {
		public ImageView logo;
		public TextView name;
		public ImageView hui;
		public ImageView jian;
		public RatingBar star;
		public TextView comment;
		public TextView sale;
		public TextView sentout;
		public TextView far;
		public Button bAction3;
		public ViewGroup deleteHolder;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.favorite_row, parent, false);
			holder = new ViewHolder();
			// The action button and other views are found once per inflated row and cached in the
			// tag for reuse.
			holder.bAction3 = (Button) convertView.findViewById(R.id.example_row_b_action_3);
			holder.logo =(ImageView) convertView.findViewById(R.id.logo);
			holder.name =(TextView) convertView.findViewById(R.id.name);
			holder.hui =(ImageView) convertView.findViewById(R.id.hui);
			holder.jian =(ImageView) convertView.findViewById(R.id.jian);
			holder.star =(RatingBar) convertView.findViewById(R.id.star);
			holder.comment =(TextView) convertView.findViewById(R.id.comment);
			holder.sale =(TextView) convertView.findViewById(R.id.sale);
			holder.sentout =(TextView) convertView.findViewById(R.id.sendout);
			holder.far =(TextView) convertView.findViewById(R.id.far);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		((SwipeListView)parent).recycle(convertView, position);
		 
		
		GetfavoriteByphone  getfavoriteByphone  = new GetfavoriteByphone();
		getfavoriteByphone = getfavoriteByphonesList.get(position);
		holder.name.setText(getfavoriteByphone.getRES_NAME());
		// Counts and amounts are wrapped in fixed text: a BUY_COUNT_MONTH of 12 gives "月销售12单",
		// and a RES_MONEY of 20 gives "20元起送".
		holder.sale.setText("月销售"+ getfavoriteByphone.getBUY_COUNT_MONTH() + "单");
		holder.sentout.setText(getfavoriteByphone.getRES_MONEY()+"元起送");
		// A STAR that is missing or not a number shows no stars.
		try {
			holder.star.setRating(Float.parseFloat(getfavoriteByphone.getSTAR()));
		} catch (RuntimeException e) {
			holder.star.setRating(0);
		}
		// Distance is wrapped the same way, so a RES_FAR of 3 shows as "3公里内".
		holder.far.setText(getfavoriteByphone.getRES_FAR()+"公里内");
		// PHONE_PATH is relative to the server root and appended to it. An empty path shows the
		// default drawable instead, and a reused row drops the logo it showed.
		if (IsNullUtils.isNull(getfavoriteByphone.getPHONE_PATH())) {
			holder.logo.setImageDrawable(null);
			holder.logo.setBackgroundResource(R.drawable.moren);
		} else {
			  fb.display(holder.logo, "http://api.shop.example:8001/"+getfavoriteByphone.getPHONE_PATH());
		}
		holder.bAction3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the row's position, not the item, so the receiver must read the list
				// before it changes.
				callbackItem.callRefreshItem(position);
			}
		});
		return convertView;
	}
}
