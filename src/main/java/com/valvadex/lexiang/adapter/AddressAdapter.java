/*
 * Lists a user's saved addresses, marking one as selected and letting each row open an edit
 * screen. The selection starts at the first address equal to Constants.ADDRESS_string and can be
 * changed through setSelectPosition. getView shows the check icon only on that row.
 */
package com.valvadex.lexiang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvadex.lexiang.R;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.common.IsNullUtils;
import com.valvadex.lexiang.objects.GetAddressByUser;
import com.valvadex.lexiang.send.ModifyAddressActivity;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
	private Context context;
	/**
	 * -1 means no row is marked; it stays -1 when ADDRESS_string is empty or matches no address.
	 */
	private int selectPosition = -1;
	private List<GetAddressByUser> getAddressByUsersList;
	class ViewHolder {
		public ImageView selected_imageview;
		public ImageView modify_imageview;
		public TextView address_textview;
		public TextView phone_textview;
	}


	public int getSelectPosition() {
		return selectPosition;
	}

	/**
	 * Only stores the index; the caller must refresh the list for the icon to move.
	 */
	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	public AddressAdapter(Context context, List<GetAddressByUser> getAddressByUsersList) {
		this.context = context;
		this.getAddressByUsersList = getAddressByUsersList;
		// Only the first match is taken: for addresses [A, B, A] with ADDRESS_string A, position 0
		// is selected.
		if (!IsNullUtils.isNull(Constants.ADDRESS_string)) {
			for (int i = 0; i < getAddressByUsersList.size(); i++) {
				if (getAddressByUsersList.get(i).getADDRESS().equals(Constants.ADDRESS_string)) {
					setSelectPosition(i);
					break;
				}
			}
		}
	}

	@Override
	public int getCount() {
		return getAddressByUsersList.size();
	}

	@Override
	public GetAddressByUser getItem(int position) {
		return getAddressByUsersList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater
					.inflate(R.layout.address_item, parent, false);
			holder = new ViewHolder();
			holder.selected_imageview = (ImageView) convertView
					.findViewById(R.id.selected_imageview);
			holder.modify_imageview = (ImageView) convertView
					.findViewById(R.id.modify_imageview);
			holder.address_textview = (TextView) convertView
					.findViewById(R.id.address_textview);
			holder.phone_textview = (TextView) convertView
					.findViewById(R.id.phone_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GetAddressByUser getAddressByUser = new GetAddressByUser();
		getAddressByUser = getAddressByUsersList.get(position);
		if (selectPosition == position) {
			holder.selected_imageview.setVisibility(View.VISIBLE);
		} else {
			holder.selected_imageview.setVisibility(View.GONE);
		}
		holder.address_textview.setText(getAddressByUser.getADDRESS());
		// A row with no phone hides the phone text so it takes no space, and a reused row shows it
		// again when the next item has one.
		if (IsNullUtils.isNull(getAddressByUser.getPHONE())) {
			holder.phone_textview.setVisibility(View.GONE);
		} else {
			holder.phone_textview.setVisibility(View.VISIBLE);
			holder.phone_textview.setText(getAddressByUser.getPHONE());
		}

		holder.modify_imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row's address, phone and ADD_CODE are read from the list at click time and
				// passed to ModifyAddressActivity. The context must be an Activity, because it is
				// cast and finished so that the list screen closes.
				Intent intent = new Intent(context,ModifyAddressActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("Address", getAddressByUsersList.get(position).getADDRESS());
				bundle.putString("Phone", getAddressByUsersList.get(position).getPHONE());
				bundle.putString("ADD_CODE", getAddressByUsersList.get(position).getADD_CODE());
				intent.putExtras(bundle);
				context.startActivity(intent);
				((Activity) context).finish();
				
			}
		});
		return convertView;
	}

}
