/*
 * Shows the signed-in user's favourite shops in a swipe list with three tabs: all, delivery
 * (favtype "0") and the enjoy tab (favtype "1"). Opening the view, resuming it or tapping a tab
 * sends a GetfavoriteByphone SOAP request, and postCallback parses the reply, replaces
 * getfavoriteByphonesList and rebuilds the adapter in init(). Deleting a row starts at the
 * adapter's callRefreshItem, which stores the row index in position before delfavorite posts that
 * row's FAVORITE_CODE. Both requests share pDialog, which each request's onPreExecute sets and
 * postCallback dismisses, and both replies are told apart only by the result code set on the
 * XMLPost.
 */
package com.valvadex.lexiang.preference;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.valvadex.lexiang.HTTP.XMLPost;
import com.valvadex.lexiang.Interface.InterfaceXMLPost;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.adapter.FavoriteAdapter;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.common.IsNullUtils;
import com.valvadex.lexiang.common.NetworkTools;
import com.valvadex.lexiang.common.XmlUtils;
import com.valvadex.lexiang.demo.RefreshListItem;
import com.valvadex.lexiang.objects.AddResturantfavorite;
import com.valvadex.lexiang.objects.Delfavorite;
import com.valvadex.lexiang.objects.GetfavoriteByphone;
import com.valvadex.lexiang.objects.GetfavoriteByphonePage;
import com.valvadex.lexiang.send.ShopDetailActivity;
import com.valvadex.lexiang.user.LoginActivity;
import com.valvadex.lexiang.view.ListViewCompat;
import com.valvadex.lexiang.view.SlideView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that acts as the XMLPost reply handler, the click handler for the three tab bars and
 * the adapter's delete callback.
 */
public class PreFarFragment extends Fragment implements InterfaceXMLPost,View.OnClickListener,RefreshListItem{
	
	private View view;
	private RelativeLayout far_all;
	private RelativeLayout far_delivery;
	private RelativeLayout far_enjoy;
	private TextView far_alltext;
	private TextView far_deliverytext;
	private TextView far_enjoytext;
	private ImageView far_enjoyimg;
	private ImageView far_deliveryimg;
	private ImageView far_allimg;
	/**
	 * Current tab, one of "far_all", "far_delivery" or "far_enjoy"; onResume and the row click
	 * branch on it.
	 */
	private String FarListKey;
	private Button button;
	private ListViewCompat list_favorite;
	private RelativeLayout show_edit; 
	private ProgressDialog progressDialog;
	/**
	 * Result codes set on each XMLPost so postCallback can tell a list reply (1) from a delete
	 * reply (2).
	 */
	private  int getfavoriteByphonesCode=1;
	private  int delfavoriteCode=2;
	private  int getAddResturantfavoriteCode=3;
	/**
	 * Rows shown by the list; the adapter, the row click and the delete path all index into this
	 * list by position.
	 */
	private List<GetfavoriteByphone> getfavoriteByphonesList;
	private List<Delfavorite>delfavoriteList;
	private List<AddResturantfavorite>addResturantfavoritesList;
	private List<GetfavoriteByphonePage>getfavoriteByphonePageList;
	/**
	 * Dialog from the most recent request's onPreExecute; postCallback dismisses whichever one is
	 * stored here.
	 */
	private ProgressDialog pDialog;
	private FinalBitmap fb;
	private SwipeListView swipeListView;
	private FavoriteAdapter favoriteAdapter;
	private SlideView mLastSlideViewWithStatusOn;
	/**
	 * Request code checked in onActivityResult; a result for it reapplies the swipe settings.
	 */
	private static final int REQUEST_CODE_SETTINGS = 0;
	private boolean isFirstCreate;
	/**
	 * Row index handed over by callRefreshItem. delfavorite reads it, and each delete reply sets
	 * it again to where its own row now is before removing that index.
	 */
	private  int position;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.menu_far, container, false);
		// Starts on the all tab, so the first onResume loads every favourite.
		FarListKey="far_all";
		fb= FinalBitmap.create(getActivity());
		// Without a user code the login screen is opened, but the view is still built and returned
		// below.
		if(IsNullUtils.isNull(Constants.user_P_CODE))
		{
			Intent intent=new Intent(getActivity(),LoginActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("flag", "MainActivity");
			intent.putExtras(bundle);
			startActivity(intent);
		}
		initView();
		return view;
	}
	
	private void initView()
	{
		far_enjoy=(RelativeLayout)view.findViewById(R.id.far_enjoy);
		far_delivery=(RelativeLayout)view.findViewById(R.id.far_delivery);
		far_all=(RelativeLayout)view.findViewById(R.id.far_all);
		far_alltext=(TextView)view.findViewById(R.id.far_alltext);
		far_deliverytext=(TextView)view.findViewById(R.id.far_deliverytext);
		far_enjoytext=(TextView)view.findViewById(R.id.far_enjoytext);
		far_enjoyimg=(ImageView)view.findViewById(R.id.far_enjoyimg);
		far_deliveryimg=(ImageView)view.findViewById(R.id.far_deliveryimg);
		far_allimg=(ImageView)view.findViewById(R.id.far_allimg);
		
		far_all.setOnClickListener(this);
		far_delivery.setOnClickListener(this);
		far_enjoy.setOnClickListener(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads the current tab each time the fragment resumes, e.g. after returning from login
		// or a shop page, using the same favtype values as onClick.
		if(FarListKey.equals("far_all"))
		{
			getfavoriteByphones(Constants.user_P_CODE,"","");
		}else if(FarListKey.equals("far_delivery"))
		{
			getfavoriteByphones(Constants.user_P_CODE,"","0");
		}else if(FarListKey.equals("far_enjoy"))
		{
			getfavoriteByphones(Constants.user_P_CODE,"","1");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	private void init(){
		swipeListView = (SwipeListView) view.findViewById(R.id.list_favorite);
		
		// Built on the freshly parsed list; init() runs after every list reply, so each load gets
		// a new adapter and listener.
		favoriteAdapter = new FavoriteAdapter(getActivity(),getfavoriteByphonesList);
		// Lets the adapter call callRefreshItem when a row asks to be deleted.
		favoriteAdapter.setCallbackItem(this);
		swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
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
			public void onStartOpen(int position, int action, boolean right)
			{
				Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));
				
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d("swipe", String.format("onStartClose %d", position));
			}

			@Override
			public void onClickFrontView(int position) {
				Log.d("swipe", String.format("onClickFrontView %d", position));
				 ///跳转到具体的商家展示
				if(FarListKey.equals("far_enjoy"))
				{
					Intent intent=new Intent(getActivity(),PreShopDetailActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("mflag", "PreFarFragment");
					bundle.putString("RES_CODE", getfavoriteByphonesList.get(position).getRES_CODE());
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}else{
					Intent intent=new Intent(getActivity(),ShopDetailActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("mflag", "FarFragment");
					bundle.putString("RES_CODE", getfavoriteByphonesList.get(position).getRES_CODE());
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
			}

			@Override
			public void onClickBackView(int position) {
				Log.d("swipe", String.format("onClickBackView %d", position));
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				// The positions come in reverse sorted order, so removing them one by one keeps
				// the rest valid: for [5, 2], removing 5 first leaves index 2 unchanged, while
				// removing 2 first would move the old row 5 to index 4.
				for (int position : reverseSortedPositions) {
					getfavoriteByphonesList.remove(position);
				}
				favoriteAdapter.notifyDataSetChanged();
			}
			
		});
		swipeListView.setAdapter(favoriteAdapter);
		// Applied after the adapter is set; reload needs init() to have run, since it uses
		// swipeListView.
		reload();
	}
	
	
	private void reload()
	{
		// Rows swipe only to the left, with a 200 offset and no animation.
		swipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		swipeListView.setOffsetLeft(200);
		swipeListView.setAnimationTime(0);
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_SETTINGS:
				reload();
				break;
		}
	}
	
	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.far_all:
				FarListKey="far_all";
				// Each tab first resets all three labels to black, then colours its own label,
				// shows only its own marker image and reloads the list for its favtype.
				setDefalutColor();
				far_alltext.setTextColor(getResources().getColor(R.color.orange_order));
				far_allimg.setVisibility(View.VISIBLE);
				far_deliveryimg.setVisibility(View.INVISIBLE);
				far_enjoyimg.setVisibility(View.INVISIBLE);
				getfavoriteByphones(Constants.user_P_CODE,"","");
				break;
			case R.id.far_delivery:
				FarListKey="far_delivery";
				setDefalutColor();
				far_deliverytext.setTextColor(getResources().getColor(R.color.orange_order));
				far_allimg.setVisibility(View.INVISIBLE);
				far_deliveryimg.setVisibility(View.VISIBLE);
				far_enjoyimg.setVisibility(View.INVISIBLE);
				getfavoriteByphones(Constants.user_P_CODE,"","0");
				break;
			case R.id.far_enjoy:
				FarListKey="far_enjoy";
				setDefalutColor();
				far_enjoytext.setTextColor(getResources().getColor(R.color.orange_order));
				far_allimg.setVisibility(View.INVISIBLE);
				far_deliveryimg.setVisibility(View.INVISIBLE);
				far_enjoyimg.setVisibility(View.VISIBLE);
				getfavoriteByphones(Constants.user_P_CODE,"","1");
				break;
			default:
				break;
			}
	}
	
	/*转换底部颜色*/
	public void setDefalutColor(){
		far_alltext.setTextColor(getResources().getColor(R.color.black));
		far_deliverytext.setTextColor(getResources().getColor(R.color.black));
		far_enjoytext.setTextColor(getResources().getColor(R.color.black));
	}

/**访问服务器获取用户收藏夹列表*/
	private void getfavoriteByphones(String p_code,String phonenum,String favtype)
	{
		// With no network only a toast is shown, no request is sent and postCallback never runs
		// for this call.
		if(!NetworkTools.isNetworkAvailable(getActivity())){
			Toast.makeText(getActivity(), "没有连接到网络，请重新尝试连接网络", Toast.LENGTH_LONG).show();
		}
		else
		{
			Map<String,String> xmlObj = new HashMap<String,String>();
			// Each key is added only when IsNullUtils.isNull does not flag its value, so a request
			// may carry fewer than three parameters.
			if(!IsNullUtils.isNull(p_code))
			{
				xmlObj.put("p_code", p_code);
			}
			if(!IsNullUtils.isNull(phonenum))
			{
				xmlObj.put("phonenum", phonenum);
			}
			if(!IsNullUtils.isNull(favtype))
			{
				xmlObj.put("favtype", favtype);
			}
			@SuppressWarnings("static-access")
			XMLPost xmlpost = new XMLPost(getActivity(), xmlObj,this, "GetfavoriteByphone") {
				@Override
				public void onPreExecute() {
					pDialog = ProgressDialog.show(getActivity(),
							"", "正在加载...");
					pDialog.setCancelable(true);
				}
			};

			// Marks the reply as a list reply for postCallback.
			xmlpost.setResultCode(getfavoriteByphonesCode);
			xmlpost.execute(new String[]{"http://www.shop-service.example:8001/showresturant.asmx?op=GetfavoriteByphone"});
		}
	}
	
	
	public void delfavorite()
	{
		if(!NetworkTools.isNetworkAvailable(getActivity())){
			Toast.makeText(getActivity(), "没有连接到网络，请重新尝试连接网络", Toast.LENGTH_LONG).show();
		}
		else
		{
			Map<String,String> xmlObj = new HashMap<String,String>();
			// The row is held by reference so the reply can find it again even if position or the
			// list order changes before the reply arrives.
			final GetfavoriteByphone deleted = getfavoriteByphonesList.get(position);
			xmlObj.put("FAVORITE_CODE", deleted.getFAVORITE_CODE());
			@SuppressWarnings("static-access")
			XMLPost xmlpost = new XMLPost(getActivity(), xmlObj,this, "delfavorite") {
				@Override
				public void onPreExecute() {
					pDialog = ProgressDialog.show(getActivity(),
							"", "正在加载...");
					pDialog.setCancelable(true);
				}

				// The reply removes the row this request deleted, wherever a later delete has put
				// position or the row.
				@Override
				protected void onPostExecute(String result) {
					// Finds the deleted row in the current list before the base class handles the
					// reply.
					position = getfavoriteByphonesList.indexOf(deleted);
					super.onPostExecute(result);
				}
			};

			// Marks the reply as a delete reply for postCallback.
			xmlpost.setResultCode(delfavoriteCode);
			xmlpost.execute(new String[]{"http://www.shop-service.example:8001/showresturant.asmx?op=delfavorite"});
		}
	}

	@Override
	public void postCallback(int resultCode, String result) {
		
		// Runs for every reply, success or not, so a dialog from onPreExecute must exist by now.
		pDialog.dismiss();
		// Any reply text other than the fixed failure message is treated as a server reply and
		// parsed.
		if (!"请求url失败".equals(result)) {
			if (resultCode==getfavoriteByphonesCode) {
				// The rows are parsed into a new list, which replaces the field only together with
				// the adapter in init(). If anything below throws, both keep their earlier data.
				List<GetfavoriteByphone> rows = new ArrayList<GetfavoriteByphone>();
				getfavoriteByphonePageList = new ArrayList<GetfavoriteByphonePage>();
				try {
					// The JSON payload is a string nested in the SOAP Body, under
					// GetfavoriteByphoneResponse and then GetfavoriteByphoneResult.
					Map<String, Object> soap = XmlUtils.Dom2Map(result);
					Map<String, Object> body = (Map<String, Object>) soap.get("Body");
					Map<String, Object> paramMap = (Map<String, Object>) body.get("GetfavoriteByphoneResponse");
					String GetfavoriteByphoneResult = (String) paramMap.get("GetfavoriteByphoneResult");
					JSONArray jsonList = new JSONObject(GetfavoriteByphoneResult).getJSONArray("AAA");; 
					if (jsonList!=null || jsonList.length()!=0) {
						for (int i = 0; i < jsonList.length(); i++) {
							JSONObject getfavoriteByphoneJson = jsonList.optJSONObject(i); 
							GetfavoriteByphone getfavoriteByphone = new GetfavoriteByphone();
							// getString throws when a key is missing, so one incomplete row ends
							// the whole parse, and the list and adapter keep their earlier data.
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
					// Only a fully parsed reply reaches this point, so the list and its adapter
					// are replaced together.
					init();
					System.out.print(GetfavoriteByphoneResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(resultCode==delfavoriteCode)
			{
				delfavoriteList=new ArrayList<Delfavorite>();
				try {
					Map<String, Object> soap = XmlUtils.Dom2Map(result);
					Map<String, Object> body = (Map<String, Object>) soap.get("Body");
					Map<String, Object> paramMap = (Map<String, Object>) body.get("delfavoriteResponse");
					String delfavoriteResult = (String) paramMap.get("delfavoriteResult");
					// Only the reply "0" counts as a successful delete; any other value shows the
					// failure toast and keeps the row.
					if(delfavoriteResult.equals("0")) // 0表示删除成功
			{
				// Uses the index that onPostExecute found for this request's row.
				getfavoriteByphonesList.remove(position);
				favoriteAdapter.notifyDataSetChanged();
				// Closes the swiped-open back view, which would otherwise stay open on the row
				// that moves into this place.
				swipeListView.closeOpenedItems();
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
			}
				} catch (Exception e) {
					e.printStackTrace();
					}
			}
		}else{
			// Shown for the fixed failure message, for either request.
			Toast.makeText(getActivity(), "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
/**删除收藏夹的项目*/
	@Override
	public void callRefreshItem(int position) {
		// Stores the index for delfavorite, which reads the row at this index to get its
		// FAVORITE_CODE.
		this.position=position;
		delfavorite();
	}
}
