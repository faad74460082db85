/*
 * Shows a home screen that, when a network is available, sends one request for home-page data as
 * it is created. When the reply reaches postCallback, it fills an auto-scrolling ad pager with dot
 * indicators, a horizontal list of restaurants and a vertical list of text entries. The reply is
 * XML whose result string is JSON holding three arrays, which are read into resturantsForHot,
 * takeOuts and adsList; the adapters and click handlers index those lists by position. A
 * single-thread scheduler, started in onStart and shut down in onStop, advances currrentItem every
 * five seconds and hands the page change to a main-thread handler, with viewPager as the lock
 * shared with page-selection callbacks. Each ad image loads only when its page is shown.
 */
package com.valvadex.lexiang.preference;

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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvadex.lexiang.HTTP.XMLPost;
import com.valvadex.lexiang.Interface.InterfaceXMLPost;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.adapter.PreHorizontalAdapter;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.common.IsNullUtils;
import com.valvadex.lexiang.common.NetworkTools;
import com.valvadex.lexiang.common.XmlUtils;
import com.valvadex.lexiang.objects.Ads;
import com.valvadex.lexiang.objects.Merchant;
import com.valvadex.lexiang.objects.Resturant;
import com.valvadex.lexiang.objects.TakeOut;
import com.valvadex.lexiang.send.AdsWebActivity;
import com.valvadex.lexiang.view.HorizontalListView;
import com.valvadex.lexiang.view.MultiListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreEatingFragment extends Fragment implements InterfaceXMLPost,
		OnTouchListener, OnClickListener {
	private View view;
	private HorizontalListView horizontalListView1;
	private MultiListView myListView;
	private TextView address;
	private MyListAdapter adapter;
	private ViewPager viewPager;// 展示图片大广告的viewPaper
	/**
	 * One ImageView per ad, added in setAds. MyAdapter serves pages from this list, and
	 * setadsImage loads into it using the same index as adsList and fbs.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	private LinearLayout dotLayout;// 存放点的布局
	private ArrayList<View> dots = new ArrayList<View>();// 存放点的列表
	private ProgressDialog pDialog;
	/**
	 * One image loader per ad, each created with its caches cleared; kept in step with views, so
	 * index i of both lists refers to ad i.
	 */
	private List<FinalBitmap> fbs = new ArrayList<FinalBitmap>();
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * The page that auto-scroll last picked or the user last selected. ScrollTask writes it on the
	 * scheduler thread and onPageSelected writes it on the main thread, both under the viewPager
	 * lock.
	 */
	private int currrentItem = 0;
	private List<Merchant> merchants = new ArrayList<Merchant>();
	private List<Resturant> resturantsForHot,resturantsForRecommend;
	private List<TakeOut> takeOuts;
	private List<Ads> adsList;
	private String addressString = "";
	List<Map<String, Object>> list;
	HashMap<String, Object> map;
	MyAdapter myAdapter;
	private ImageView show_menu_search;
	/**
	 * Static, so one value is shared by all instances of this fragment; onTouch sets it to true.
	 */
	public static boolean isTouch;
	ArrayList<Bitmap> drawables;
	/**
	 * Created as a field initializer, so it binds to the looper of the thread that constructs the
	 * fragment. It only applies currrentItem to the pager, a view change that ScrollTask cannot
	 * make from its own thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currrentItem);

		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Starts the home-page request before the view is inflated. The fields that postCallback
		// uses, such as viewPager and dotLayout, are assigned later in this method by initView.
		initData();
		view = inflater.inflate(R.layout.menu_pre_eating, container, false);
		horizontalListView1 = (HorizontalListView) view
				.findViewById(R.id.listview1);
		myListView = (MultiListView) view.findViewById(R.id.list_eat);
		address = (TextView) view.findViewById(R.id.address);

		
		address.setOnClickListener(this);
		// Reads the address saved under the key address in the Location preferences; the empty
		// default leaves the layout's own text in place.
		addressString = getActivity()
				.getSharedPreferences("Location", Context.MODE_PRIVATE).getString("address", "");

		if (!IsNullUtils.isNull(addressString)) {
			address.setText(addressString);
		}
		// The tapped position indexes straight into resturantsForHot, which is the same list
		// PreHorizontalAdapter is given in setHotAndRecommend.
		horizontalListView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						PreShopDetailActivity.class);
				Bundle bundle = new Bundle();
				// mflag names this fragment as the sender, and RES_CODE carries the chosen
				// restaurant's key.
				bundle.putString("mflag", "PreEatingFragment");
				bundle.putString("RES_CODE",
						resturantsForHot.get(position).getRES_CODE());
				intent.putExtras(bundle);
				getActivity().startActivity(intent);

			}
		});

		list = getData();

		// Looks up the pager and the dot layout and empties them, so setAds starts from zero
		// pages.
		initView();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}

	}

	/**
	 * Binds both lists once a reply has been parsed. The horizontal list gets resturantsForHot,
	 * and the vertical list reads takeOuts through MyListAdapter, so a tap on row n opens the shop
	 * whose RES_CODE is stored in takeOuts at n.
	 */
	private void setHotAndRecommend() {
		horizontalListView1.setAdapter(new PreHorizontalAdapter(getActivity(),
				resturantsForHot));
		adapter = new MyListAdapter(getActivity());
		myListView.setAdapter(adapter);
		myListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						PreShopDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("mflag", "PreEatingFragment");
				bundle.putString("RES_CODE", takeOuts.get(position)
						.getRES_CODE());
				intent.putExtras(bundle);
				getActivity().startActivity(intent);

			}
		});

	}

	/**
	 * Builds nine maps whose page text counts from 1 and whose pic value equals the index. For
	 * example, i = 3 gives page "第4张" and pic 3, while slot 0 keeps the int array's default of 0.
	 */
	private List<Map<String, Object>> getData() {

		int[] pic = new int[9];
		pic[1] = 1;
		pic[2] = 2;
		pic[3] = 3;
		pic[4] = 4;
		pic[5] = 5;
		pic[6] = 6;
		pic[7] = 7;
		pic[8] = 8;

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
	 * A new scheduler is made on every start because onStop shuts the previous one down, and a
	 * shut-down executor cannot accept new tasks.
	 */
	public void onStart() {

		scheduledExecutorService = Executors
				.newSingleThreadScheduledExecutor();
		// 每隔5秒钟切换一张图片
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5,
				TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	public void onStop() {

		// Stops future ticks; a tick that is already running still finishes and may post one last
		// page change.
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	/**
	 * Advances the ad page on the scheduler thread. It only computes the next index and leaves the
	 * actual pager change to the handler.
	 */
	private class ScrollTask implements Runnable {

		@Override
		public void run() {

			synchronized (viewPager) {

				// Ticks before the reply has brought any ad move nothing, and the schedule goes on.
				if (adsList == null || adsList.size() == 0) {
					return;
				}
				// Wraps back to the first ad after the last one: with 3 ads, index 2 becomes (2 +
				// 1) % 3 = 0.
				currrentItem = (currrentItem + 1) % adsList.size();
				// Posts an empty message; the handler reads currrentItem itself, so the index is
				// not carried in the message.
				handler.obtainMessage().sendToTarget();
			}
		}

	}

	/**
	 * Without a network this only shows a toast and sends nothing, so postCallback is not
	 * triggered and the pager and lists stay empty.
	 */
	private void initData() {
		if (!NetworkTools.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "没有连接到网络，请重新尝试连接网络",
					Toast.LENGTH_LONG).show();
		} else {
			Map<String, String> xmlObj = new HashMap<String, String>();
			// The city id is a fixed value sent with every request.
			xmlObj.put("cityid", "CIT0000001");
			XMLPost post = new XMLPost(
					getActivity(),
					xmlObj,
					this,
					"YXGetHomePageInfo") {

				// Shows a cancelable progress dialog, which postCallback dismisses as its first
				// step.
				@Override
				public void onPreExecute() {
					pDialog = ProgressDialog.show(getActivity(), "", "正在加载...");
					pDialog.setCancelable(true);
				}

			};
			post.execute(new String[] { "http://api.shop-host.example:8001/showresturant.asmx?op=YXGetHomePageInfo" });
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Reapplies the address read in onCreateView; addressString is not reread from preferences
	 * here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!IsNullUtils.isNull(addressString)) {
			address.setText(addressString);
		}

	}

	private void initView() {
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		dotLayout = (LinearLayout) view.findViewById(R.id.dot);
		views.clear();
		// Drops any pages the pager still holds, and views was cleared just before, so the adapter
		// and the pager start in step.
		viewPager.removeAllViews();
	}

	/**
	 * Unwraps Body, then YXGetHomePageInfoResponse, then YXGetHomePageInfoResult to get a JSON
	 * string. It reads arrays AAA, Table1 and Table2 into restaurants, text entries and ads, then
	 * builds the pager before the lists. Any parse failure, such as a missing key or array, lands
	 * in the catch and only shows a toast, leaving any lists already built in place.
	 */
	@Override
	public void postCallback(int resultCode, String result) {
		// Dismissed first so the dialog closes both on the failure text and on a parsed reply.
		pDialog.dismiss();
		// A result equal to the request-failure text skips parsing entirely and shows nothing
		// more.
		if ("请求url失败".equals(result)) {
		} else {
			try {
				Map<String, Object> map = XmlUtils.Dom2Map(result);
				Map<String, Object> body = (Map<String, Object>) map.get("Body");
				Map<String, Object> response = (Map<String, Object>) body
						.get("YXGetHomePageInfoResponse");
				
				String YXGetHomePageInfoResult = (String) response.get("YXGetHomePageInfoResult");
		JSONObject jsonResult = new JSONObject(YXGetHomePageInfoResult);
				JSONArray jsonListForResturant = jsonResult.getJSONArray("AAA");
				if ((jsonListForResturant != null)
						|| (jsonListForResturant.length() != 0)) {
					resturantsForHot = new ArrayList<Resturant>();
					// Each element must carry RES_NAME, RES_CODE and PHONE_PATH, because getString
					// throws on a missing key and that aborts the whole reply.
					for (int i = 0; i < jsonListForResturant.length(); i++) {
						JSONObject ResturantJson = jsonListForResturant
								.optJSONObject(i);
						Resturant resturant = new Resturant();
						resturant
								.setRES_NAME(ResturantJson.getString("RES_NAME"));
						resturant
								.setRES_CODE(ResturantJson.getString("RES_CODE"));
						resturant
								.setPHONE_PATH(ResturantJson.getString("PHONE_PATH"));
						resturantsForHot.add(resturant);
					}
				}
				JSONArray jsonListForTakeOut = jsonResult.getJSONArray("Table1");
				if ((jsonListForTakeOut != null)
						|| (jsonListForTakeOut.length() != 0)) {
					takeOuts = new ArrayList<TakeOut>();
					for (int i = 0; i < jsonListForTakeOut.length(); i++) {
						JSONObject TakeOutJson = jsonListForTakeOut
								.optJSONObject(i);
						TakeOut takeOut = new TakeOut();
						takeOut.setAD_TITLE(TakeOutJson.getString("AD_TITLE"));
						takeOut.setRES_CODE(TakeOutJson.getString("RES_CODE"));
						takeOuts.add(takeOut);
					}
				}
				JSONArray jsonListForAds = jsonResult.getJSONArray("Table2");
				if ((jsonListForAds != null) || (jsonListForAds.length() != 0)) {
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

				// Ads go first so the pager and dots exist. The list bindings follow and read
				// resturantsForHot and takeOuts, which must both be non-null by this point.
				setAds();
				setHotAndRecommend();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "网络连接失败，请检查网络",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * For each ad, adds an empty ImageView page, a fresh FinalBitmap and one dot, then attaches
	 * MyAdapter and loads only the first page's image; later images load when their page is
	 * selected. Dot i gets id i, and only dot 0 starts focused.
	 */
	private void setAds() {

		for (int i = 0; i < adsList.size(); i++) {
			final FinalBitmap fb = FinalBitmap.create(getActivity());
			fb.clearCache();
			fb.clearMemoryCache();
			fbs.add(fb);

			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));

			views.add(imageView);

			View v = new View(getActivity());
			v.setId(i);
			if (i == 0) {
				v.setBackgroundResource(R.drawable.dot_focused);
			} else {
				v.setBackgroundResource(R.drawable.dot_normal);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Dot size and side margins are each one forty-eighth of Constants.WIDTH. For example,
			// a width of 960 gives 20-pixel dots with 20 pixels of margin on each side, so
			// neighbouring dots sit 40 pixels apart.
			lp.height = Constants.WIDTH / 48;
			lp.width = Constants.WIDTH / 48;
			lp.setMargins(Constants.WIDTH / 48, 0, Constants.WIDTH / 48, 0);
			dotLayout.addView(v, lp);

		}
		myAdapter = new MyAdapter();
		viewPager.setPageMargin(1);
		viewPager.setAdapter(myAdapter);
		viewPager.setCurrentItem(0);
		setadsImage(0);

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			int oldPosition = 0;

			public void onPageSelected(int position) {
				// Dot children are indexed like pages, so position picks the dot to focus and
				// oldPosition picks the one to unfocus.
				dotLayout.getChildAt(position).setBackgroundResource(
						R.drawable.dot_focused);
				dotLayout.getChildAt(oldPosition).setBackgroundResource(
						R.drawable.dot_normal);
				oldPosition = position;
				// Under the same lock as ScrollTask, which moves currrentItem on its own thread.
				synchronized (viewPager) {
					currrentItem = position;
				}
				// Loads the selected page's image on demand; images that were already shown stay
				// in their views.
				setadsImage(currrentItem);
				if (viewPager != null) {
					viewPager.invalidate();
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			public void onPageScrollStateChanged(int state) {
				if (viewPager != null) {
					viewPager.invalidate();
				}
			}
		});

	}

	private void setadsImage(int currrentItem) {
		if (fbs.size() > 0) {
			fbs.get(currrentItem).display(
					views.get(currrentItem),
					"http://api.shop-host.example:8001/"
							+ adsList.get(currrentItem).getPHONE_PATH());

		}

	}

	/**
	 * Serves the ImageViews in views as pages. The pager calls instantiateItem when a page comes
	 * near and destroyItem when it leaves, and isViewFromObject matches because each page object
	 * is the view itself.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			View view = views.get(position);
			// The listener is set each time the page is instantiated and captures that position. A
			// tap opens AdsWebActivity with that ad's URL appended to the server base.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							AdsWebActivity.class);
					intent.putExtra(
							"adsURL",
							"http://api.shop-host.example:8001/"
									+ adsList.get(position).getURL());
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
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	/**
	 * Lists takeOuts by position and shows each entry's AD_TITLE; getCount reads takeOuts
	 * directly, so the list must be set before this adapter is attached.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context context;

		public MyListAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return takeOuts.size();
		}

		public Object getItem(int position) {
			return takeOuts.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.eat_list_item, null);
			TextView conTextView = (TextView) view.findViewById(R.id.context);
			TakeOut takeOut = takeOuts.get(position);
			if (takeOut != null) {
				conTextView.setText(takeOut.getAD_TITLE());
			}
			return view;
		}
	}

	/**
	 * Records that a touch happened and returns false, so the event is not consumed and still
	 * reaches the view's other handlers.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		isTouch = true;
		return false;
	}
}
