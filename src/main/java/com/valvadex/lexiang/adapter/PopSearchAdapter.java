/*
 * Shows a list of strings in popsearch_item rows, one text view per row. Rows are reused through a
 * ViewHolder kept in the view tag.
 */
package com.valvadex.lexiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvadex.lexiang.R;

import java.util.List;

public class PopSearchAdapter extends BaseAdapter {
	private Context context;
	private List<String> ResturantName;

	public PopSearchAdapter(Context context, List<String> ResturantName) {
		super();
		this.context = context;
		this.ResturantName = ResturantName;

	}

	@Override
	public int getCount() {
		return ResturantName.size();
	}

	@Override
	public Object getItem(int position) {

		return ResturantName.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only a new row inflates the layout and looks up its views. A reused row takes its holder
		// from the tag.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater
					.inflate(R.layout.popsearch_item, parent, false);
			holder = new ViewHolder();

			holder.type_textview = (TextView) convertView
					.findViewById(R.id.type_textview);
			holder.type_pop = (RelativeLayout) convertView
					.findViewById(R.id.type_pop);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// The text is set on every bind, so a reused row does not keep the string it showed
		// before.
		holder.type_textview.setText(ResturantName.get(position));

		return convertView;
	}

	/**
	 * The child views of one row, stored as the row's tag.
	 */
	class ViewHolder {
		public TextView type_textview;
		public RelativeLayout type_pop;
	}

}
