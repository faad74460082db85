/*
 * Shows order line items from three parallel string lists, where index i of the name, count and
 * amount lists makes up row i. The row count comes only from the name list, so the count and
 * amount lists need at least as many entries or getView throws. The same click listener is
 * attached to every row.
 */
package com.valvadex.lexiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvadex.lexiang.R;

import java.util.List;

public class OrderFormAdapter extends BaseAdapter {
	private List<String> mon_list;
	private List<String> cou_list;
	private List<String> mNAME_list;

	private LayoutInflater inflator;

	private Context mContext;

	private View.OnClickListener mOnItemClick;

	public OrderFormAdapter(Context context, List<String> NAME_list,
			List<String> cou_list, List<String> mon_list) {
		super();

		this.mNAME_list = NAME_list;
		this.cou_list = cou_list;
		this.mon_list = mon_list;
		this.inflator = LayoutInflater.from(context);
		this.mContext = context;

		// The listener reads the clicked row's tag, which holds that row's ViewHolder.
		this.mOnItemClick = new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				ViewHolder viewHolder = (ViewHolder) view.getTag();

			}
		};
	}

	@Override
	public int getCount() {
		return mNAME_list.size();
	}

	@Override
	public Object getItem(int index) {
		return mNAME_list.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		// A holder is created on every call, but only a new row keeps it. A reused row replaces it
		// with the holder from its tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			// The row is inflated without a parent, so the list does not apply the layout
			// parameters of the row's root.
			convertView = inflator.inflate(R.layout.order_form_list_item, null);
			holder.item_name = (TextView) convertView
					.findViewById(R.id.item_name);
			holder.num_count = (TextView) convertView
					.findViewById(R.id.num_count);
			holder.money_num = (TextView) convertView
					.findViewById(R.id.money_num);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The same index reads all three lists, which keeps the name, count and amount of one item
		// on one row.
		holder.item_name.setText(mNAME_list.get(index));
		holder.num_count.setText(cou_list.get(index));
		holder.money_num.setText(mon_list.get(index));


		// Every row shares the one listener built in the constructor.
		convertView.setOnClickListener(mOnItemClick);

		return convertView;
	}

	private class ViewHolder {
		TextView item_name;
		TextView num_count;
		TextView money_num;
	}
}
