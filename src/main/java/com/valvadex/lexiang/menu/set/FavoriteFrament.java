/*
 * Lists the user's favorite restaurants in a swipe list and deletes one when the adapter reports a
 * row. onCreate and later resumes call getfavoriteByphones, which posts an XMLPost request tagged
 * with result code 1; postCallback unwraps the XML envelope, parses its JSON "AAA" array into rows
 * and calls init to build the adapter and swipe list. The adapter gets this fragment as its
 * callback, and callRefreshItem saves the row index and posts delfavorite with code 2, whose "0"
 * reply removes that row. Both requests share pDialog, which onPreExecute opens and postCallback
 * dismisses.
 */
package com.valvadex.lexiang.menu.set;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.valvadex.lexiang.HTTP.XMLPost;
import com.valvadex.lexiang.Interface.InterfaceXMLPost;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.adapter.FavoriteAdapter;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.common.XmlUtils;
import com.valvadex.lexiang.demo.RefreshListItem;
import com.valvadex.lexiang.objects.AddResturantfavorite;
import com.valvadex.lexiang.objects.Delfavorite;
import com.valvadex.lexiang.objects.GetfavoriteByphone;
import com.valvadex.lexiang.objects.GetfavoriteByphonePage;
import com.valvadex.lexiang.view.ListViewCompat;
import com.valvadex.lexiang.view.SlideView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteFrament extends Fragment implements InterfaceXMLPost,View.OnClickListener,RefreshListItem{

	private View view;
	private ProgressDialog pDialog;
	private SwipeListView mSwipeListView;
	/**
	 * Request code checked in onActivityResult to reapply the swipe settings.
	 */
	private static final int REQUEST_CODE_SETTINGS = 0;
    private SlideView mLastSlideViewWithStatusOn;
	private boolean isFirstCreate;
	private ProgressDialog progressDialog;
	private RelativeLayout show_edit;
	private Button button;
	private FinalBitmap fb;
	/**
	 * Row index of the pending delete, read both when sending the request and when applying its
	 * reply.
	 */
	private int position;
	
	private List<GetfavoriteByphone> getfavoriteByphonesList;
	private List<GetfavoriteByphonePage> getfavoriteByphonePageList;
	private List<Delfavorite> delfavoriteList;
	private List<AddResturantfavorite> addResturantfavoritesList;
	private ListViewCompat list_favorite;
	/**
	 * These codes tag each XMLPost so that postCallback can tell a list reply (1) from a delete
	 * reply (2).
	 */
	private int getfavoriteByphonesCode = 1;
	private int delfavoriteCode = 2;
	private int getAddResturantfavoriteCode = 3;
	private FavoriteAdapter favoriteAdapter;


	
	public FavoriteFrament() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		view = inflater.inflate(R.layout.menu_favorite, container, false);
		fb = FinalBitmap.create(getActivity());

		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
			// onCreate fetches the list and sets the flag, so the first onResume after creation only
			// clears it; every later resume fetches the list again.
			if(isFirstCreate==false)
			getfavoriteByphones();
		else
			isFirstCreate=false;
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	isFirstCreate = true;
    	getfavoriteByphones();

    }

	private void init(){
		// init reads view, so it depends on onCreateView having set it; it runs from postCallback
		// after each successful list parse, building a new adapter over the current list.
		mSwipeListView = (SwipeListView) view.findViewById(R.id.list_favorite);
		favoriteAdapter = new FavoriteAdapter(getActivity(), getfavoriteByphonesList);		
		favoriteAdapter.setCallbackItem(this);
		
		// Most swipe callbacks only log; onDismiss is the one that changes data.
		mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
			
			}

			@Override
			public void onListChanged() {
			}

			@Override
			public void onMove(int position, float x) {
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d("swipe", String.format("onStartClose %d", position));
			}

			@Override
			public void onClickFrontView(int position) {
				Log.d("swipe", String.format("onClickFrontView %d", position));

			}

			@Override
			public void onClickBackView(int position) {
				Log.d("swipe", String.format("onClickBackView %d", position));

				
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				// Positions arrive in descending order, so removing the higher index first keeps
				// lower ones valid, e.g. for [5, 2] row 5 goes before row 2 shifts nothing.
				for (int position : reverseSortedPositions) {
					getfavoriteByphonesList.remove(position);
				}
				favoriteAdapter.notifyDataSetChanged();
			}
			
		});

	
		mSwipeListView.setAdapter(favoriteAdapter);
		// Swipe settings are applied after the adapter is set and again from onActivityResult.
		reload();
	}		

	private void reload() {
		// Only left swipes open a row; the 300 offset and zero animation time make rows snap open
		// and closed.
		mSwipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		mSwipeListView.setOffsetLeft(300);
		mSwipeListView.setAnimationTime(0);
	}
	
	

	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code other than REQUEST_CODE_SETTINGS is ignored.
        switch (requestCode) {
            case REQUEST_CODE_SETTINGS: 
                reload();
            	break;
        }
    }
    
    @Override
    public void onClick(View v) {
        v.getId();
    }

	
	private void getfavoriteByphones() {
		// The request always asks for page 1, with an empty phonenum and the p_code held in
		// Constants.user_P_CODE.
		Map<String, String> xmlObj = new HashMap<>();
		xmlObj.put("p_code", Constants.user_P_CODE);
		xmlObj.put("phonenum", "");
		xmlObj.put("pageindex", "1");

		// The anonymous subclass shows a cancelable loading dialog before the post runs and keeps
		// it in pDialog for postCallback to close.
		XMLPost post = new XMLPost(getActivity(), xmlObj, this,
				"GetfavoriteByphone") {
			@Override
			public void onPreExecute() {
				pDialog = ProgressDialog.show(getActivity(), "", "正在加载...");
				pDialog.setCancelable(true);
			}
		};
		post.setResultCode(getfavoriteByphonesCode);
		String url = "http://www.service-host.example:8001/showresturant.asmx?op=GetfavoriteByphone";
		post.execute(new String[] { url });
		
	}
	
	public void delfavorite(){
		Map<String, String> xmlObj = new HashMap<>();
		// position must already hold a valid index into the current list, which callRefreshItem
		// ensures by setting it first; an out-of-range index throws before any request is sent.
		xmlObj.put("FAVORITE_CODE", getfavoriteByphonesList.get(position).getFAVORITE_CODE());
		XMLPost post = new XMLPost(getActivity(), xmlObj, this,
				"delfavorite") {
			@Override
			public void onPreExecute() {
				pDialog = ProgressDialog.show(getActivity(), "", "正在加载...");
				pDialog.setCancelable(true);
			}
		};
		post.setResultCode(delfavoriteCode);
		String url = "http://www.service-host.example:8001/showresturant.asmx?op=delfavorite";
		post.execute(new String[] { url });
		
		
	}
	
	@Override
	public void postCallback(int resultCode, String result) {
		// The dialog is closed first, whatever the reply turns out to be.
		pDialog.dismiss();
		// A result equal to this failure marker skips all parsing and ends in the network-error
		// toast.
		if(!"请求url失败".equals(result)){
			if (resultCode == getfavoriteByphonesCode) {
				// Both lists are replaced on every fetch; the rows replace the field only together with
				// the adapter that init below rebuilds, so a reply that fails to parse leaves both.
				List<GetfavoriteByphone> rows = new ArrayList<GetfavoriteByphone>();
				getfavoriteByphonePageList = new ArrayList<GetfavoriteByphonePage>();
				try {
					String GetfavoriteByphoneResult = "";
					// Dom2Map yields nested maps; a missing Body or response element gives null
					// here, and the resulting exception is caught below with the old list left in
					// place.
					Map<String, Object> map = XmlUtils.Dom2Map(result);
					Map<String, Object> envelope = (Map<String, Object>) map.get("Body");
					Map<String, Object> response = (Map<String, Object>) envelope.get("GetfavoriteByphoneResponse");
					GetfavoriteByphoneResult = (String) response.get("GetfavoriteByphoneResult");
					
					JSONObject getfavoriteByphonePagesJSON = new JSONObject(GetfavoriteByphoneResult);
					// getJSONArray throws when "AAA" is absent, so such a reply also leaves the
					// displayed list unchanged.
					JSONArray jsonList = getfavoriteByphonePagesJSON.getJSONArray("AAA");
					
					// An empty array still reaches init, which then shows an empty list.
					if (!(jsonList == null || jsonList.length() == 0)) {			
						for (int i = 0; i < jsonList.length(); i++) {
							JSONObject getfavoriteByphoneJson= jsonList.optJSONObject(i);
							GetfavoriteByphone getfavoriteByphone = new GetfavoriteByphone();	
							// getString throws when a field is missing, so one incomplete entry
							// abandons the whole reply.
							getfavoriteByphone.setRES_NAME(getfavoriteByphoneJson.getString("RES_NAME"));
							getfavoriteByphone.setSTAR(getfavoriteByphoneJson.getString("STAR"));
							getfavoriteByphone.setBUY_COUNT_MONTH(getfavoriteByphoneJson.getString("BUY_COUNT_MONTH"));
							getfavoriteByphone.setRES_CODE(getfavoriteByphoneJson.getString("RES_CODE"));
							getfavoriteByphone.setRES_FAR(getfavoriteByphoneJson.getString("RES_FAR"));
							getfavoriteByphone.setRES_MONEY(getfavoriteByphoneJson.getString("RES_MONEY"));
							getfavoriteByphone.setPHONE_PATH(getfavoriteByphoneJson.getString("PHONE_PATH"));
							getfavoriteByphone.setIS_INVOICE(getfavoriteByphoneJson.getString("IS_INVOICE"));
							getfavoriteByphone.setHui(getfavoriteByphoneJson.getString("hui"));
							getfavoriteByphone.setRES_SENDMONEY(getfavoriteByphoneJson.getString("RES_SENDMONEY"));
							getfavoriteByphone.setFAVORITE_CODE(getfavoriteByphoneJson.getString("FAVORITE_CODE"));
							rows.add(getfavoriteByphone);
						}
					}
					getfavoriteByphonesList = rows;
					init();
					System.out.print(GetfavoriteByphoneResult);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}else if (resultCode == delfavoriteCode) {
				
				delfavoriteList = new ArrayList<Delfavorite>();
				try {
					String Result = "";
					Map<String, Object> map = XmlUtils.Dom2Map(result);
					Map<String, Object> envelope = (Map<String, Object>) map.get("Body");
					// The delete reply is unwrapped along the same Body path, with its own
					// response and result element names.
					Map<String, Object> response = (Map<String, Object>) envelope.get("delfavoriteResponse");
					Result = (String) response.get("delfavoriteResult");	
					// "0" signals success; any other value only shows the failure toast, and a
					// null result throws and is caught.
					if(Result.equals("0")){
						getfavoriteByphonesList.remove(position);
						favoriteAdapter.notifyDataSetChanged();
						// Closing opened items puts back any row that was swiped open when its
						// delete control was used.
						mSwipeListView.closeOpenedItems();
						Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();						
					}else{
						Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
					}
				

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}else{
			Toast.makeText(getActivity(), "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
		

	}

	@Override
	public void callRefreshItem(int position) {
		// Saved first for delfavorite, which sends this row's code, and for postCallback, which
		// removes this row only when the delete response reports success.
		this.position = position;
		delfavorite();
	}




}
