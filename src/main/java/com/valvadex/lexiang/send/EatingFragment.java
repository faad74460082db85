/*
 * Builds a food-ordering home page: the view is inflated and wired, then one "GetHomePageInfo"
 * request is posted when a network is available. The reply comes back through postCallback, which
 * unwraps the XML envelope to a JSON string and fills four lists: hot restaurants, recommended
 * restaurants, takeout notices and ads. setHotAndRecommend then binds the first three to their
 * lists, and setAds builds the ad carousel with one dot per ad. initView must run before any reply
 * arrives, because setAds uses the pager and dot container it looks up. currrentItem is shared
 * between the page listener, the handler and ScrollTask.
 */
package com.valvadex.lexiang.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvadex.lexiang.HTTP.XMLPost;
import com.valvadex.lexiang.Interface.InterfaceXMLPost;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.adapter.HorizontalAdapter;
import com.valvadex.lexiang.adapter.HorizontalTwoAdapter;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.common.NetworkTools;
import com.valvadex.lexiang.common.XmlUtils;
import com.valvadex.lexiang.objects.Ads;
import com.valvadex.lexiang.objects.Merchant;
import com.valvadex.lexiang.objects.Resturant;
import com.valvadex.lexiang.objects.TakeOut;
import com.valvadex.lexiang.view.HorizontalListView;
import com.valvadex.lexiang.view.MultiListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the XMLPost callback target, so postCallback receives the home page reply; onClick has
 * no cases and does nothing.
 */
public class EatingFragment extends Fragment implements InterfaceXMLPost,View.OnClickListener{
	
	private MultiListView myListView;
	private MyListAdapter adapter;
	private HorizontalListView horizontalListView1,horizontalListView2;
	private ImageView show_menu_search;
	private ScrollView sv;
	//网络获取的餐馆列表，用于热门和推荐
	private List<Resturant> resturantsForHot;
	/**
	 * Filled from the "Table1" array; click positions on the second horizontal list index into it
	 * directly.
	 */
	private List<Resturant> resturantsForRecommend;
	/**
	 * Filled from "Table2"; both the notice list adapter and its click handler read it by
	 * position.
	 */
	private List<TakeOut> takeOuts;
	// 广告的的View容器
	private List<ImageView> views = new ArrayList<ImageView>();
	// 广告滚动的的View容器
	private ViewPager viewPager;
	private LinearLayout dotLayout;
	// 线程池
	private ScheduledExecutorService scheduledExecutorService;
	private List<Ads> adsList;
	private ProgressDialog pDialog;
	//FinalBitmap管理器,清除缓存
	private ArrayList<View> dots = new ArrayList<View>();
	/**
	 * Holds one FinalBitmap per ad; setadsImage uses the loader at the same index as the image it
	 * fills.
	 */
	private List<FinalBitmap> fbs = new ArrayList<FinalBitmap>();
	private TextView address;
	private View view;
	List<Map<String,Object>> list;
	HashMap<String,Object> map;
	MyAdapter myAdapter;
	// 当前广告的位置,轮播的当前位置
	private int currrentItem = 0;
	ArrayList<Bitmap> Bitmaps ;
	private List<Merchant> merchants = new ArrayList<Merchant>();
	private String addressString = "";

	//当广告切换的时候
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currrentItem);
		};
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.menu_send_eating, container,false);
		horizontalListView1 = (HorizontalListView)view.findViewById(R.id.listview1);
		horizontalListView2 = (HorizontalListView)view.findViewById(R.id.listview2);
		myListView = (MultiListView) view.findViewById(R.id.list_eat);
		sv = (ScrollView) view.findViewById(R.id.act_solution_4_sv);
		// Starts the page at the top; postCallback repeats this after content is added, because
		// new content can shift the scroll position.
		sv.smoothScrollTo(0, 0);
		address = (TextView) view.findViewById(R.id.address);
		//点击热门的实际处理事件
		horizontalListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(getActivity(),ShopDetailActivity.class);
				Bundle bundle  = new Bundle();
				bundle.putString("mflag", "EatingFragment");
				// The position indexes resturantsForHot, the same list handed to
				// HorizontalAdapter, so a tapped row maps to its restaurant code.
				bundle.putString("RES_CODE", resturantsForHot.get(position).getRES_CODE());
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		});
		
		//点击推荐的实际处理事件
		horizontalListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(getActivity(),ShopDetailActivity.class);
				Bundle bundle  = new Bundle();
				bundle.putString("mflag", "EatingFragment");
				bundle.putString("RES_CODE", resturantsForRecommend.get(position).getRES_CODE());
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		});
		// getData only fills the page-label fields; initView must come before initData so the
		// pager exists before a reply can call setAds.
		list = getData();
		initView();
		initData();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	//将热门和推荐的数据写入到列表中
	private void setHotAndRecommend(){
			horizontalListView1.setAdapter(new HorizontalAdapter(getActivity(), resturantsForHot));
			horizontalListView2.setAdapter(new HorizontalTwoAdapter(getActivity(), resturantsForRecommend));
			adapter = new MyListAdapter(getActivity());
			myListView.setAdapter(adapter);
			myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					Intent intent = new Intent(getActivity(),ShopDetailActivity.class);
					Bundle bundle  = new Bundle();
					bundle.putString("mflag", "EatingFragment");
					// The position indexes takeOuts, the same list MyListAdapter shows, so the
					// tapped notice opens its restaurant.
					bundle.putString("RES_CODE", takeOuts.get(position).getRES_CODE());
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
			});
	}
	
	
	//	生成图片页码数据
	private List<Map<String, Object>> getData() {
		// Builds nine entries whose labels count from one, e.g. i = 0 gives "第1张" with pic 0, and
		// i = 8 gives "第9张" with pic 8.
		int[] pic = new int[] {0,1,2,3,4,5,6,7,8};
		list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < pic.length; i++) {
			map = new HashMap<String, Object>();
			map.put("page", "第" + (i + 1) + "张");
			map.put("pic", pic[i]);
			list.add(map);
		}
		return list;
	}
	
	
	/**
	 * 进入页面之后，加载主页面信息
	 */
	private void initData() {
		// When offline, only a toast is shown and no request is sent.
		if (!NetworkTools.isNetworkAvailable(getActivity())) {
			// No request is sent in this case, so the page stays empty.
			Toast.makeText(getActivity(),"没有连接到网络，请重新尝试连接网络", Toast.LENGTH_LONG).show();
		}else{
			Map<String, String> xmlObj = new HashMap<String, String>();
			xmlObj.put("cityid", "CIT0000001");
			// Overriding onPreExecute shows a cancelable progress dialog before the request
			// starts; passing this makes postCallback receive the result.
			XMLPost xmlPost = new XMLPost(getActivity(), xmlObj, this,"GetHomePageInfo") {
				@Override
				public void onPreExecute() {
					pDialog = ProgressDialog.show(getActivity(), "",
							"正在加载...");
					pDialog.setCancelable(true);
				}
			};
			xmlPost.execute(new String[] { "http://shop.example:8001/showresturant.asmx?op=GetHomePageInfo" });
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * 请求页面是赋值一次
	 */
	private void initView() {
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		viewPager.setFocusable(true);
		viewPager.setFocusableInTouchMode(true);
		viewPager.requestFocus();
		
		dotLayout = (LinearLayout) view.findViewById(R.id.dot);
		
		// Clears any earlier ad views and pager children so that setAds starts from an empty
		// carousel.
		views.clear();
		viewPager.removeAllViews();
	}
	
	
    
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	
	
	
	@Override
	public void postCallback(int resultCode, String result) {
		// Closes the dialog that onPreExecute opened before the reply is examined.
		pDialog.dismiss();
		// XMLPost reports a failed request with this exact string; any other value is parsed as
		// the response body.
		if (!"请求url失败".equals(result)) {
			try {
				// Walks the parsed envelope Body → GetHomePageInfoResponse →
				// GetHomePageInfoResult, whose value is itself a JSON text.
				Map<String, Object> map = (Map<String, Object>) XmlUtils
						.Dom2Map(result);
				Map<String, Object> bodyMap = (Map<String, Object>) map
						.get("Body");
				Map<String, Object> getHomePageInfoResponse = (Map<String, Object>) bodyMap
						.get("GetHomePageInfoResponse");
				String resultString = (String) getHomePageInfoResponse
						.get("GetHomePageInfoResult");
				JSONObject jsonResult = new JSONObject(resultString);
				// Four arrays feed the page: "AAA" gives hot restaurants, Table1 recommended ones,
				// Table2 takeout notices and Table3 ads.
				JSONArray jsonListForResturant = jsonResult.getJSONArray("AAA");
				
				if (jsonListForResturant != null) {
					//得到餐馆热门列表
					resturantsForHot = new ArrayList<Resturant>();
					for (int i = 0; i < jsonListForResturant.length(); i++) {
						JSONObject ResturantJson = jsonListForResturant.optJSONObject(i);
						Resturant resturant = new Resturant();
						// getString throws on a missing key, which jumps to the catch and skips
						// binding for the whole page.
						resturant.setRES_NAME(ResturantJson.getString("RES_NAME"));
						resturant.setRES_CODE(ResturantJson.getString("RES_CODE"));
						resturant.setBUY_COUNT_MONTH(ResturantJson.getString("BUY_COUNT_MONTH"));
						resturant.setPHONE_PATH(ResturantJson.getString("PHONE_PATH"));
						resturantsForHot.add(resturant);
					}
				}
				JSONArray jsonListForResturantForRecommend = jsonResult.getJSONArray("Table1");
				if (jsonListForResturantForRecommend != null) {
					//得到餐馆推荐列表
					resturantsForRecommend = new ArrayList<Resturant>();
					for (int i = 0; i < jsonListForResturantForRecommend.length(); i++) {
						JSONObject ResturantJsonForRecommend = jsonListForResturantForRecommend.optJSONObject(i);
						Resturant resturant = new Resturant();
						resturant.setRES_NAME(ResturantJsonForRecommend.getString("RES_NAME"));
						resturant.setRES_CODE(ResturantJsonForRecommend.getString("RES_CODE"));
						resturant.setBUY_COUNT_MONTH(ResturantJsonForRecommend.getString("BUY_COUNT_MONTH"));
						resturant.setPHONE_PATH(ResturantJsonForRecommend.getString("PHONE_PATH"));
						resturantsForRecommend.add(resturant);
					}
				}
				
				JSONArray jsonListForTakeOut = jsonResult.getJSONArray("Table2");
				if (jsonListForTakeOut != null) {
					//得到外卖公告
					takeOuts = new ArrayList<TakeOut>();
					for (int i = 0; i < jsonListForTakeOut.length(); i++) {
						JSONObject TakeOutJson = jsonListForTakeOut.optJSONObject(i);
						TakeOut takeOut = new TakeOut();
						takeOut.setAD_TITLE(TakeOutJson.getString("AD_TITLE"));
						takeOut.setRES_CODE(TakeOutJson.getString("RES_CODE"));
						takeOuts.add(takeOut);
					}
				}
				
				JSONArray jsonListForAds = jsonResult.getJSONArray("Table3");
				if (jsonListForAds != null) {
					//得到广告公告
					adsList = new ArrayList<Ads>();
					for (int i = 0; i < jsonListForAds.length(); i++) {
						JSONObject AdsJson = jsonListForAds.optJSONObject(i);
						Ads ads = new Ads();
						ads.setAD_TITLE(AdsJson.getString("AD_TITLE"));
						ads.setPHONE_PATH(AdsJson.getString("PHONE_PATH"));
						ads.setURL(AdsJson.getString("URL"));
						adsList.add(ads);
					}
				}
				
				
				// Binding happens only after all four lists are built, since the adapters and
				// setAds read them.
				setHotAndRecommend();
				setAds();
				sv.smoothScrollTo(0, 0);
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void setAds(){
		// Each ad gets a freshly created FinalBitmap with its disk and memory caches cleared, a
		// full-size center-cropped ImageView, and a dot view.
		for (int x = 0; x < adsList.size(); x++) {
			FinalBitmap	fb = FinalBitmap.create(getActivity());
			fb.clearCache();
			fb.clearMemoryCache();
			fbs.add(fb);
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			views.add(imageView);
			
			View v = new View(getActivity());
			// The dot's id equals its ad index; the page listener itself finds dots by child
			// position in dotLayout.
			v.setId(x);
			// Only the first dot starts highlighted, matching the initial page of 0.
			if (x == 0) {
				v.setBackgroundResource(R.drawable.dot_focused);
			} else {
				v.setBackgroundResource(R.drawable.dot_normal);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The dot size and both side margins are a forty-eighth of Constants.WIDTH; a width of
			// 1080 gives 22-pixel dots with 22-pixel margins, since integer division drops the
			// remainder of 22.5.
			lp.height = Constants.WIDTH / 48;
			lp.width = Constants.WIDTH / 48;
			lp.setMargins(Constants.WIDTH / 48, 0, Constants.WIDTH / 48, 0);
			dotLayout.addView(v, lp);
		}
		myAdapter = new MyAdapter();
		// 设置页面之间的左右间距
		viewPager.setPageMargin(1);
		viewPager.setAdapter(myAdapter);
		viewPager.setCurrentItem(0);
		// Only the first ad image is loaded now; each other image loads when its page is selected.
		setadsImage(0);
		// Setting the limit to the ad count keeps every page attached, so images already shown
		// stay in their views.
		viewPager.setOffscreenPageLimit(adsList.size());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			int oldPosition = 0;
			@Override
			public void onPageSelected(int position) {
				// Highlights the newly selected dot and resets the previous one, then records the
				// new position for the next change.
				dotLayout.getChildAt(position)
				.setBackgroundResource(R.drawable.dot_focused);
				dotLayout.getChildAt(oldPosition)
				.setBackgroundResource(R.drawable.dot_normal);
				oldPosition = position;
				currrentItem = position;
				setadsImage(currrentItem);
				if (viewPager != null) {
					viewPager.invalidate();
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {				
				if (viewPager != null) {
					viewPager.invalidate();
				}
			}	
			
		});
	}
	private void setadsImage(int currrentItem){
		   // This check skips loading when there are no ads; otherwise the index has to be within
		   // fbs, views and adsList.
		   if(fbs.size()>0){
			 // The image address joins the server base address with the ad's PHONE_PATH.
			 fbs.get(currrentItem).display(views.get(currrentItem), "http://shop.example:8001/"+adsList.get(currrentItem).getPHONE_PATH());
	        }		
	}
	
	
	
	/**
	 * Pages are the prebuilt ImageViews: instantiateItem attaches the view at that position and
	 * returns it, destroyItem detaches it, and isViewFromObject compares by identity because the
	 * returned object is the view itself.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {		
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			View view = views.get(position);
			// Tapping an ad opens AdsWebActivity with the server base address joined to that ad's
			// URL.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {				
					Intent intent=new Intent(getActivity(),AdsWebActivity.class);
					intent.putExtra("adsURL", "http://shop.example:8001/"+adsList.get(position).getURL());
					startActivity(intent); 
				}
			});
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		

		

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			
		}

		@Override
		public Parcelable saveState() {		
			// No pager state is saved, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
			
		}

		@Override
		public void finishUpdate(View arg0) {
			
		}
	}
	
	
	
	

	/**
	 * 广告滚动的具体实现
	 * 
	 */
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			// Sleeps five seconds while holding viewPager's lock, then advances the index with
			// wraparound, e.g. with three ads 2 becomes 0, and posts an empty message so the
			// handler changes the page.
			synchronized (viewPager) {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				currrentItem = (currrentItem + 1) % adsList.size();
				handler.obtainMessage().sendToTarget();
			}
		}
	}
	
	/**
	 * 外卖公告列表适配器
	 */
	private class MyListAdapter extends BaseAdapter {

		/**
		 * Rows are inflated with this context.
		 */
		private Context context;

		public MyListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// The count and each row both come from takeOuts, which postCallback fills before this
			// adapter is created.
			return takeOuts.size();
		}

		@Override
		public Object getItem(int position) {
			return takeOuts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call instead of reusing convertView.
			View view = LayoutInflater.from(context).inflate(
					R.layout.eat_list_item, null);
			TextView conTextView = (TextView) view.findViewById(R.id.context);
			TakeOut takeOut = takeOuts.get(position);
			// A null entry leaves the row's text at its layout default.
			if (takeOut != null) {
				conTextView.setText(takeOut.getAD_TITLE());
			}
			return view;
		}

	}
	

}
