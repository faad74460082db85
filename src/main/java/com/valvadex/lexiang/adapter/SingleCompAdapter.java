/*
 * Shows the lines of one order as read-only rows of menu name, money and count, drawn straight
 * from the list handed in. Recycled views keep their ViewHolder in the tag, so findViewById runs
 * only when a row is first inflated.
 */
package com.valvadex.lexiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvadex.lexiang.R;
import com.valvadex.lexiang.objects.GetOrderSub;

import java.util.List;

public class SingleCompAdapter extends BaseAdapter {

	private List<GetOrderSub> getOrderSubsList;
	private LayoutInflater inflator;
	private Context mContext;
	private View.OnClickListener mOnItemClick;

	public SingleCompAdapter(Context context, List<GetOrderSub> getOrderSubsList) {
		this.getOrderSubsList = getOrderSubsList;
		inflator = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public int getCount() {
		return getOrderSubsList.size();
	}

	@Override
	public Object getItem(int position) {
		return getOrderSubsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids do not stay with items when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// This holder is used only for a newly inflated view; a recycled view replaces it with the
		// holder from its tag.
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			// Inflating with a null parent means the root layout parameters from
			// single_comp_list_item are not applied to the row.
			convertView = inflator
					.inflate(R.layout.single_comp_list_item, null);
			// 左列
			viewHolder.left_item_name = (TextView) convertView
					.findViewById(R.id.left_item_name);
			viewHolder.money_text = (TextView) convertView
					.findViewById(R.id.money_text);
			viewHolder.num_text = (TextView) convertView
					.findViewById(R.id.num_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		GetOrderSub getOrderSub = new GetOrderSub();
		getOrderSub = getOrderSubsList.get(position);
		// 左列
		viewHolder.left_item_name.setText(getOrderSub.getMENU_NAME().toString());
		viewHolder.money_text.setText(getOrderSub.getMONEY().toString());
		viewHolder.num_text.setText(getOrderSub.getCOUNT().toString());
		return convertView;
	}
	private class ViewHolder {
		TextView  left_item_name, num_text, money_text;
	}
}
