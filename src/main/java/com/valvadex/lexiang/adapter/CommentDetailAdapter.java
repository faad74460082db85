/*
 * Binds shop reviews to comment rows, filling nickname, text, time and a star rating for each
 * item. Each row's views are cached in a ViewHolder stored in the view tag, so a recycled row is
 * only rebound, never looked up again.
 */
package com.valvadex.lexiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valvadex.lexiang.R;
import com.valvadex.lexiang.demo.RefreshListItem;
import com.valvadex.lexiang.objects.GetReviewByRescode;

import java.util.List;

public class CommentDetailAdapter extends BaseAdapter{
	private LayoutInflater inflator;
	private Context mContext;
	private RefreshListItem callbackItem;

	public RefreshListItem getCallbackItem() {
		return callbackItem;
	}

	public void setCallbackItem(RefreshListItem callbackItem) {
		this.callbackItem = callbackItem;
	}

	private List<GetReviewByRescode> getReviewByRescodeList;

	public CommentDetailAdapter(Context context,List<GetReviewByRescode> getReviewByRescodeList) {

		this.getReviewByRescodeList = getReviewByRescodeList;
		inflator = LayoutInflater.from(context);
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		
		return getReviewByRescodeList.size();
	}
	@Override
	public GetReviewByRescode getItem(int position) {
		return getReviewByRescodeList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder listViewHolder;
		// A new row is inflated and its views are found once; a recycled row reuses the holder
		// kept in its tag.
		if(convertView == null){
			listViewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.comment_row, parent, false);
			listViewHolder.nike_name = (TextView) convertView.findViewById(R.id.nike_name);
			listViewHolder.comment_text = (TextView) convertView.findViewById(R.id.comment_text);
			listViewHolder.comment_time = (TextView) convertView.findViewById(R.id.comment_time);
			listViewHolder.star = (RatingBar) convertView.findViewById(R.id.star);
			convertView.setTag(listViewHolder);
		}else{
			listViewHolder = (ViewHolder)convertView.getTag();
		}
		GetReviewByRescode  getReviewByRescode = new GetReviewByRescode();
		getReviewByRescode = getReviewByRescodeList.get(position);
		// Each field is converted with toString, so nick, review text, time and score must all be
		// non-null.
		listViewHolder.nike_name.setText(getReviewByRescode.getNick().toString());
		listViewHolder.comment_text.setText(getReviewByRescode.getREVIEW_INFO().toString());
		listViewHolder.comment_time.setText(getReviewByRescode.getREVIEW_TIME().toString());
		// SCORE_TOTAL must be numeric text: "4.5" shows four and a half stars, while text such as
		// "" makes Float.valueOf throw.
		listViewHolder.star.setRating(Float.valueOf(getReviewByRescode.getSCORE_TOTAL().toString()));
		return convertView;
	}

	/**
	 * Holds a row's views so binding a recycled row needs no findViewById calls.
	 */
	static class ViewHolder {
		public TextView nike_name;
		public TextView comment_text;
		public TextView comment_time;
		public Button bAction3;
		public RatingBar star;
	}

}
