/*
 * Shows a user's orders, one row each, in the layout whose resource id is passed to the
 * constructor. Each row shows the restaurant name, the final price after a currency sign, the set
 * time, the order code, a status label and an image that FinalBitmap loads. getView turns the
 * ORDER_STATUS code into one of six fixed labels and reuses rows through a ViewHolder kept in the
 * view tag.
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
import com.valvadex.lexiang.objects.GetOrderByphone;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MyOrderAdapter extends BaseAdapter {

	private List<GetOrderByphone> getOrderByphoneList;
	/**
	 * Holds the order bound most recently; each getView call replaces it.
	 */
	private GetOrderByphone getOrderByphone;
	private LayoutInflater inflator;
	private Context mcontext;

	private View.OnClickListener mOnItemClick;
	private int resource;
	private FinalBitmap fb;

	public MyOrderAdapter(Context context, List<GetOrderByphone> objects,
			int resource) {
		super();
		this.mcontext = context;
		this.getOrderByphoneList = objects;
		// The layout inflated for every row, so it has to contain each id that getView looks up.
		this.resource = resource;
		fb = FinalBitmap.create(context);

	}

	@Override
	public int getCount() {
		return getOrderByphoneList.size();
	}

	@Override
	public Object getItem(int position) {
		return getOrderByphoneList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			inflator = (LayoutInflater) mcontext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is inflated with no parent, so the list does not apply the layout
			// parameters of the layout's root.
			convertView = inflator.inflate(resource, null);

			viewHolder.order_title = (TextView) convertView
					.findViewById(R.id.order_title);
			viewHolder.order_img = (ImageView) convertView
					.findViewById(R.id.order_img);
			viewHolder.order_confirm = (TextView) convertView
					.findViewById(R.id.order_confirm);

			viewHolder.order_cont = (TextView) convertView
					.findViewById(R.id.order_cont);
			viewHolder.order_time = (TextView) convertView
					.findViewById(R.id.order_time);
			viewHolder.myorder_id = (TextView) convertView
					.findViewById(R.id.myorder_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		getOrderByphone = new GetOrderByphone();
		getOrderByphone = getOrderByphoneList.get(position);
		viewHolder.order_title.setText(getOrderByphone.getResname());
		// PRICE_FINAL is appended after the ￥ sign, so a price of 25 shows as ￥25.
		viewHolder.order_cont.setText("￥" + getOrderByphone.getPRICE_FINAL());
		viewHolder.order_time.setText(getOrderByphone.getSET_TIME());
		viewHolder.myorder_id.setText(getOrderByphone.getORDER_CODE());
		// ORDER_STATUS is compared as text from "0" to "5", and each code sets one label. A null
		// status throws here. Any other code sets no text, so a reused row keeps the label of the
		// order it showed before.
		if (getOrderByphone.getORDER_STATUS().equals("0")) {
			viewHolder.order_confirm.setText("待确认");
		} else if (getOrderByphone.getORDER_STATUS().equals("1")) {
			viewHolder.order_confirm.setText("已确认");
		} else if (getOrderByphone.getORDER_STATUS().equals("2")) {
			viewHolder.order_confirm.setText("作废");
		} else if (getOrderByphone.getORDER_STATUS().equals("3")) {
			viewHolder.order_confirm.setText("等待点评");
		} else if (getOrderByphone.getORDER_STATUS().equals("4")) {
			viewHolder.order_confirm.setText("已发货");
		} else if (getOrderByphone.getORDER_STATUS().equals("5")) {
			viewHolder.order_confirm.setText("完成");
		}
		// A missing image path falls back to the default drawable, and a reused row drops the image
		// it showed. Otherwise the image is loaded from the server path plus PHONE_PATH.
		if (IsNullUtils.isNull(getOrderByphoneList.get(position)
				.getPHONE_PATH())) {
			viewHolder.order_img.setImageDrawable(null);
			viewHolder.order_img.setBackgroundResource(R.drawable.moren);
		} else {
			fb.display(viewHolder.order_img, "http://www.shop-images.example:8001/"
					+ getOrderByphoneList.get(position).getPHONE_PATH());
		}
		return convertView;
	}

	/**
	 * Caches one order row's child views and is stored as its tag.
	 */
	static class ViewHolder {
		public TextView order_title;
		public TextView order_cont;
		public ImageView order_img;
		public TextView order_confirm;
		public TextView order_time;
		public TextView myorder_id;
	}
}
