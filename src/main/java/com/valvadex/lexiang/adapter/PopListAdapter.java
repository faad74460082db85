/*
 * Lists option names for a popup and marks the one at selectPosition with a check image. The
 * constructor sets that position from one of three static values in Constants, chosen by the
 * choose argument. The owner can move the mark with setSelectPosition and then rebind the list.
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
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.common.IsNullUtils;

import java.util.List;

public class PopListAdapter extends BaseAdapter {
	private Context context;
	private List<String> popListNames;
	/**
	 * -1 marks no row. It stays -1 when the stored value is empty or is not among the names.
	 */
	private int selectPosition = -1;// 选中的位置

	/**
	 * @param context
	 * @param popListNames
	 * @param choose
	 *            0;排序方法的选中，1;饭店分类的选项，2;的饭店的选项
	 */
	public PopListAdapter(Context context, List<String> popListNames, int choose) {
		super();
		this.context = context;
		this.popListNames = popListNames;
		// choose 0 looks up Constants.oderBy, 1 looks up Constants.selectCode and 2 looks up
		// Constants.hui, and any other value marks nothing. For example, with names [A, B, C],
		// oderBy equal to B and choose 0, selectPosition becomes 1.
		switch (choose) {
		case 0:
			if ((!IsNullUtils.isNull(Constants.oderBy))) {
				// The loop stops at the first match, so with duplicate names the earliest index is
				// marked.
				for (int i = 0; i < popListNames.size(); i++) {
					if (Constants.oderBy.equals(popListNames.get(i))) {
						selectPosition = i;
						break;
					}
				}
			}
			break;
		case 1:
			if ((!IsNullUtils.isNull(Constants.selectCode))) {
				for (int i = 0; i < popListNames.size(); i++) {
					if (Constants.selectCode.equals(popListNames.get(i))) {
						selectPosition = i;
						break;
					}
				}
			}
			break;
		case 2:
			if ((!IsNullUtils.isNull((Constants.hui)))) {
				for (int i = 0; i < popListNames.size(); i++) {
					if (Constants.hui.equals(popListNames.get(i))) {
						selectPosition = i;
						break;
					}
				}
			}
			break;
		default:
			break;
		}

	}

	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	@Override
	public int getCount() {

		return popListNames.size();
	}

	@Override
	public Object getItem(int position) {

		return popListNames.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.poplist_item, parent, false);
			holder = new ViewHolder();

			holder.selected_imageview = (ImageView) convertView
					.findViewById(R.id.selected_imageview);
			holder.type_textview = (TextView) convertView
					.findViewById(R.id.type_textview);
			holder.type_pop = (RelativeLayout) convertView
					.findViewById(R.id.type_pop);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		holder.type_textview.setText(popListNames.get(position));
		// The visibility is set on every bind because a reused row may still show the check from
		// another position. GONE hides the image and frees its space.
		if (this.selectPosition == position) {
			holder.selected_imageview.setVisibility(View.VISIBLE);
		} else {
			holder.selected_imageview.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * The child views of one popup row, stored as the row's tag.
	 */
	class ViewHolder {
		public TextView type_textview;
		public ImageView selected_imageview;
		public RelativeLayout type_pop;
	}

}
