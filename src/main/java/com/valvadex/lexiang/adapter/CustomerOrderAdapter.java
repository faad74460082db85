/*
 * Shows a shop's orders as list rows, with customer nickname, final price, time, order code and
 * delivery address. Each row's views are cached in a ViewHolder and rebound whenever the row is
 * reused.
 */
package com.valvadex.lexiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvadex.lexiang.R;
import com.valvadex.lexiang.objects.GetAllORDERByRescode;

import java.util.List;

public class CustomerOrderAdapter extends BaseAdapter{
	
	
	private LayoutInflater inflator;
	private Context mContext;
	private View.OnClickListener mOnItemClick;

	private List<GetAllORDERByRescode> getAllORDERByRescodesList;

	public CustomerOrderAdapter(Context context, List<GetAllORDERByRescode> getAllORDERByRescodesList) {

		this.getAllORDERByRescodesList = getAllORDERByRescodesList;
		inflator = LayoutInflater.from(context);
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return getAllORDERByRescodesList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw order object; callers cast it to GetAllORDERByRescode.
		return getAllORDERByRescodesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder listViewHolder;
		// Views are looked up only when a row is first inflated. A recycled row gets its holder
		// back from the tag, so every field is set below to replace the previous order's values.
		if(convertView == null){
			listViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.customer_order_list_item, null);
			listViewHolder.left_item_name = (TextView) convertView.findViewById(R.id.left_item_name);
			listViewHolder.left_item_money = (TextView) convertView.findViewById(R.id.left_item_money);
			listViewHolder.left_down_time = (TextView) convertView.findViewById(R.id.left_down_time);
			listViewHolder.customerorder_id = (TextView) convertView.findViewById(R.id.customerorder_id);
			listViewHolder.order_address = (TextView) convertView.findViewById(R.id.order_address);
			convertView.setTag(listViewHolder);
		}else{
			listViewHolder = (ViewHolder)convertView.getTag();
		}
		GetAllORDERByRescode getAllORDERByRescode = new GetAllORDERByRescode();
		getAllORDERByRescode = getAllORDERByRescodesList.get(position);
		listViewHolder.left_item_name.setText(getAllORDERByRescode.getNick());
		// The final price gets a yen-sign prefix, so a PRICE_FINAL of "25.5" shows as "￥25.5".
		listViewHolder.left_item_money.setText("￥"+getAllORDERByRescode.getPRICE_FINAL());
		listViewHolder.left_down_time.setText(getAllORDERByRescode.getSET_TIME());
		listViewHolder.customerorder_id.setText(getAllORDERByRescode.getORDER_CODE());
		listViewHolder.order_address.setText(getAllORDERByRescode.getADDRESS());
		return convertView;
	}

	static class ViewHolder {
		public TextView left_item_name;
		public TextView left_item_money;
		public TextView left_down_time;
		public TextView customerorder_id;
		public TextView order_address;
		public TextView left_down_tel;
	}

}
