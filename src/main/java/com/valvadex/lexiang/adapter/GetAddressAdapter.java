/*
 * Feeds a SwipeListView with a user's saved addresses, one row each, showing the address text, a
 * check image on the row at selectPosition, and a button. The owner picks the selected row with
 * setSelectPosition, and every later bind of that row hands its address to AddAddressActivity
 * through a static setter. A press of a row's button passes that row's position to the
 * RefreshListItem given to setCallbackItem, so the callback has to be set before any button is
 * pressed. The parent is cast to SwipeListView on each bind, so the adapter only works inside that
 * list.
 */
package com.valvadex.lexiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.demo.RefreshListItem;
import com.valvadex.lexiang.objects.GetAddressByUser;
import com.valvadex.lexiang.send.AddAddressActivity;

import java.util.List;

public class GetAddressAdapter extends BaseAdapter {

	private Context mcontext;

	private LayoutInflater inflator;

	private List<GetAddressByUser> getAddressByUsersList;
	/**
	 * -1 matches no position, so no row is checked until the owner sets a value. setSelectPosition
	 * only stores the value, so the list has to be rebound before the check image moves.
	 */
	private int selectPosition = -1;

	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	public GetAddressAdapter(Context context,
			List<GetAddressByUser> getAddressByUsersList) {
		super();

		this.mcontext = context;
		this.getAddressByUsersList = getAddressByUsersList;
		this.inflator = LayoutInflater.from(context);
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

	/**
	 * Holds the holder of the row bound most recently; each getView call replaces it.
	 */
	ViewHolder viewHolder;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		viewHolder = new ViewHolder();
		// Only a new row inflates address_row and looks up its child views. A reused row gets the
		// holder it stored in its tag, which skips the lookups.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) mcontext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.address_row, parent,
					false);
			viewHolder.bAction3 = (Button) convertView
					.findViewById(R.id.example_row_b_action_3);
			viewHolder.item_addre = (TextView) convertView
					.findViewById(R.id.item_addre);
			viewHolder.view_gou = (ImageView) convertView
					.findViewById(R.id.view_gou);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		((SwipeListView) parent).recycle(convertView, position);

		GetAddressByUser getAddressByUser = new GetAddressByUser();
		getAddressByUser = getAddressByUsersList.get(position);
		if (getAddressByUser.getADDRESS().toString() != null) {
			viewHolder.item_addre.setText(getAddressByUser.getADDRESS().toString());
		}
		// Binding the selected row writes its address to AddAddressActivity; binding any other row
		// leaves that address as it is.
		if (position == selectPosition) {
			viewHolder.view_gou.setVisibility(View.VISIBLE);
			AddAddressActivity.setaddress(getAddressByUsersList.get(position)
					.getADDRESS().toString());
		} else {
			viewHolder.view_gou.setVisibility(View.INVISIBLE);
		}
		// The listener is replaced on every bind so that it captures the position the row shows
		// now, not a position from before the row was reused.
		viewHolder.bAction3.setOnClickListener(new View.OnClickListener() {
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

	private View.OnClickListener mOnItemClick;

	/**
	 * Caches one row's child views and is stored as that row's tag.
	 */
	static class ViewHolder {
		public TextView item_tel;
		public TextView item_addre;
		public Button bAction3;
		public ImageView view_gou;
	}
}
