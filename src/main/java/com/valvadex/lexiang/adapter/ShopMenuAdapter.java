/*
 * Shows a shop's menu as rows with a name, a price, an optional category header and add and remove
 * controls. A static array holds how many of each row the user has picked, and clicks on a row's
 * controls change that array. Each change recomputes the total price and item count from the whole
 * array and pushes both, together with the array, to ShopMenuActivity. The list is then redrawn,
 * so each row's count label and remove control follow the new number.
 */
package com.valvadex.lexiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvadex.lexiang.R;
import com.valvadex.lexiang.objects.ShopMenu;
import com.valvadex.lexiang.send.ShopMenuActivity;

import java.util.List;

public class ShopMenuAdapter extends BaseAdapter {

	private List<ShopMenu> list;
	private LayoutInflater inflator;
	private ViewHolder viewHolder;
	private int count = 0;
	/**
	 * Holds the per-row picked counts, indexed like list. Because it is static, every
	 * ShopMenuAdapter shares it, and each constructor overwrites it, so the most recently built
	 * adapter owns it.
	 */
	private static int[] clickPoistion;
	private Context mContext;

	public ShopMenuAdapter(Context context, List<ShopMenu> list) {
		this.list = list;
		inflator = LayoutInflater.from(context);
		mContext = context;
		// Every row starts at zero. The array length is fixed to the list size here, so if the
		// list grows later, getView, getMoney and the click handler index past the end.
		clickPoistion = new int[list.size()];
	}

	public ShopMenuAdapter(Context context, List<ShopMenu> list,
			int[] clickPoistion) {
		this.list = list;
		inflator = LayoutInflater.from(context);
		mContext = context;
		// Takes over a caller's count array so counts carry into a new adapter. Its length must
		// equal list.size().
		ShopMenuAdapter.clickPoistion = clickPoistion;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh holder is made on every call but is thrown away when a recycled view supplies
		// its own from the tag.
		viewHolder = new ViewHolder();
		if (convertView == null) {

			convertView = inflator
					.inflate(R.layout.shop_menu_list_item, null);

			// 目录
			viewHolder.catalog = (TextView) convertView
					.findViewById(R.id.catalog);
			viewHolder.jian = (ImageView) convertView.findViewById(R.id.jian);

			// 左列
			viewHolder.left_item_name = (TextView) convertView
					.findViewById(R.id.left_item_name);
			viewHolder.price_money = (TextView) convertView
					.findViewById(R.id.price_money);

			// 已选菜品个数
			viewHolder.item_add_money = (TextView) convertView.findViewById(R.id.item_add_money);
			
			// 加号/减号按钮
			viewHolder.list_money = (RelativeLayout) convertView.findViewById(R.id.list_money);
			viewHolder.left_list_money = (RelativeLayout) convertView
					.findViewById(R.id.left_list_money);

			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		ShopMenu order = list.get(position);

		// 左列
		viewHolder.left_item_name.setText(order.getMENU_NAME());
		viewHolder.price_money.setText(order.getMONEY());

		// Only STATUS values "0" and "1" change jian; any other value leaves whatever visibility
		// the recycled view last had.
		if (order.getSTATUS().equals("0")) {
			viewHolder.jian.setVisibility(View.INVISIBLE);
		} else if (order.getSTATUS().equals("1")) {
			viewHolder.jian.setVisibility(View.VISIBLE);
		}

		if (order.isShowMenuTCODE()) {
			viewHolder.catalog.setText(order.getMENU_TCODE());
			viewHolder.catalog.setVisibility(View.VISIBLE);
		} else {
			viewHolder.catalog.setVisibility(View.GONE);
		}
		// A zero count hides both the count label and the list_money control. An invisible view
		// takes no clicks, so a decrement is only offered once the count is at least one.
		if (clickPoistion[position] == 0){
			viewHolder.item_add_money.setVisibility(View.INVISIBLE);
			viewHolder.list_money.setVisibility(View.INVISIBLE);
		}
		else {
			viewHolder.item_add_money.setVisibility(View.VISIBLE);
			viewHolder.list_money.setVisibility(View.VISIBLE);
			viewHolder.item_add_money.setText(clickPoistion[position]+"");
		}

		// Listeners are replaced on every bind, so a recycled view always acts on the row it
		// currently shows. left_list_money adds one and list_money removes one.
		viewHolder.left_list_money
				.setOnClickListener(new MyOnClickListener(position, true));
		viewHolder.list_money.setOnClickListener(new MyOnClickListener(
				position, false));

		return convertView;
	}

	private class ViewHolder {
		TextView catalog;
		TextView left_item_name, price_money, assess_num, left_item_text;
		TextView item_add_money;
		ImageView jian;
		RelativeLayout list_money, left_list_money;
	}

	public class MyOnClickListener implements View.OnClickListener {
		int position;
		boolean flag = false;

		public MyOnClickListener(int position, boolean flag) {
			this.position = position;
			this.flag = flag;
		}

		@Override
		public void onClick(View v) {
			// The order here matters: the array changes first, then totals are recomputed from it,
			// then the activity receives the totals and the array, and notifyDataSetChanged
			// redraws the rows with the new counts.
			if (flag)
				clickPoistion[position] += 1;
			else
				clickPoistion[position] -= 1;
			ShopMenuActivity.setMoney(getMoney(), getCountForMoney());
			ShopMenuActivity.clickPoistion = clickPoistion;
			notifyDataSetChanged();
		}

	}

	/**
	 * 获取 添加物品个数和
	 * 
	 * @return int 个数
	 */
	private int getCountForMoney() {
		int count = 0;
		// Counts of 2, 0 and 1 give 3.
		for (int i : clickPoistion) {
			count += i;
		}
		return count;
	}

	/**
	 * 获取 总金额
	 * 
	 * @return float 总金额
	 */
	private float getMoney() {
		float money = 0;

		// Sums price times count for each row. For example, prices "12.5" and "8" with counts 2
		// and 1 give 25.0 + 8.0 = 33.0. A MONEY value that Float.parseFloat cannot read throws
		// NumberFormatException.
		for (int i = 0; i < list.size(); i++) {
			money += Float.parseFloat(list.get(i).getMONEY())
					* clickPoistion[i];
		}
		return money;
	}
}
