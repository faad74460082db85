/*
 * Home screen: it fetches banner ads and a contact phone number from a SOAP-style XML web service,
 * shows the ads in a ViewPager with a row of dot indicators, and passes tile clicks to
 * MainActivity. onCreateView binds the views, then sends two XMLPost requests that both report to
 * postCallback, which tells them apart by result code. A successful ads reply fills the static
 * adsList, and setAds then builds one ImageView, one FinalBitmap and one dot per ad, all sharing
 * the same index. Each banner image is downloaded only when its page is first shown or selected.
 */
package com.valvadex.lexiang.menu.set;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvadex.lexiang.HTTP.XMLPost;
import com.valvadex.lexiang.Interface.InterfaceXMLPost;
import com.valvadex.lexiang.MainActivity;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.common.NetworkTools;
import com.valvadex.lexiang.common.XmlUtils;
import com.valvadex.lexiang.objects.Ads;
import com.valvadex.lexiang.send.AdsWebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lint suppression covers the extra constructor; because the framework recreates fragments
 * through the no-argument one, onCreateView reassigns mainActivity from getActivity() instead of
 * relying on the constructor.
 */
@SuppressLint("ValidFragment")
public class HomeFrament extends Fragment implements InterfaceXMLPost, View.OnClickListener {
	MainActivity mainActivity;

	private View view;
	private TextView btnTel;

	private LinearLayout dotLayout;
	private ViewPager viewPager;
	/**
	 * ImageViews for the pager, indexed in step with adsList and fbs.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	private ScheduledExecutorService scheduledExecutorService;
	private ArrayList<View> dots = new ArrayList<View>();
	private List<FinalBitmap> fbs = new ArrayList<FinalBitmap>();
	/**
	 * Index of the selected ad page, updated by the page-change listener.
	 */
	private int currrentItem = 0;
	/**
	 * Static, so every instance shares it; each ads response replaces it with a new list, whose
	 * indexes match views and fbs.
	 */
	public static List<Ads> adsList;
	MyAdapter myAdapter;
	private ProgressDialog pDialog;
	/**
	 * Result codes set on each post so postCallback can route the reply; they are not tied to the
	 * order in which replies arrive.
	 */
	private int mainPageInfocode = 2;
	private int CODE_GETTEL = 3;
	private RelativeLayout home_delivery, layoutWaimai, layoutShangjia;
	private RelativeLayout home_preferred;
	private Button home_order, home_reservations;

	public HomeFrament() {
		super();
	}

	public HomeFrament(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home, container, false);
		// Overwrites whatever the constructor stored, so the field is correct even after the
		// framework recreates the fragment.
		mainActivity = (MainActivity) getActivity();
		initView();
		// Both requests run at the same time; only the ads request shows a progress dialog.
		getAds();
		getTel();
		return view;
	}

	private void initView() {
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		dotLayout = (LinearLayout) view.findViewById(R.id.dot);
		// Resets the page list before any ads are added.
		views.clear();
		viewPager.removeAllViews();

		layoutWaimai=(RelativeLayout)view.findViewById(R.id.rl_waimai);
		layoutShangjia=(RelativeLayout)view.findViewById(R.id.rl_shangjia);
		home_order=(Button)view.findViewById(R.id.home_order);
		home_reservations=(Button)view.findViewById(R.id.home_reservations);
		btnTel=(TextView)view.findViewById(R.id.btn_tel);
		home_reservations.setOnClickListener(this);
		home_order.setOnClickListener(this);
		btnTel.setOnClickListener(this);
		layoutWaimai.setOnClickListener(this);
		layoutShangjia.setOnClickListener(this);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_waimai:
			mainActivity.setSend();
			break;
		case R.id.rl_shangjia:
			mainActivity.setPreferred();
			break;
		case R.id.home_order:
			mainActivity.setMyOrder();
			break;
		case R.id.home_reservations:
			mainActivity.setSaling();
			break;
		case R.id.btn_tel:
			// Until getTel's reply fills in the number, the text is empty and a tap does nothing;
			// ACTION_CALL dials directly instead of opening the dialer.
			if(!btnTel.getText().toString().equals("")) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+btnTel.getText().toString()));
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private void getAds() {
		if (!NetworkTools.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "没有连接到网络，请重新尝试连接网络",
					Toast.LENGTH_LONG).show();
		} else {
			Map<String, String> xmlObj = new HashMap<String, String>();
			// The city id is the only parameter of the ads request and is fixed.
			xmlObj.put("cityid", "CIT0000001");

			// The override shows a cancellable progress dialog before the request; postCallback
			// dismisses it only for mainPageInfocode.
			XMLPost post = new XMLPost(getActivity(), xmlObj, this,
					"MainPageInfo") {
				@Override
				public void onPreExecute() {
					pDialog = ProgressDialog.show(getActivity(), "", "正在加载...");
					pDialog.setCancelable(true);
				}
			};
			post.setResultCode(mainPageInfocode);
			post.execute("http://www.ordering-service.example:8001/showresturant.asmx?op=MainPageInfo");

		}
	}

	private void getTel() {
		if (!NetworkTools.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "没有连接到网络，请重新尝试连接网络",
					Toast.LENGTH_LONG).show();
		} else {
			Map<String, String> xmlObj = new HashMap<String, String>();
			xmlObj.put("token", "");

			XMLPost post = new XMLPost(getActivity(), xmlObj, this,
					"GetHOMEPHONE") {
				// Left empty, so the phone request shows no dialog, which is why postCallback
				// skips the dismiss for CODE_GETTEL.
				@Override
				public void onPreExecute() {

				}
			};
			post.setResultCode(CODE_GETTEL);
			post.execute("http://www.ordering-service.example:8001/showresturant.asmx?op=GetHOMEPHONE");

		}
	}



	@Override
	public void postCallback(int resultCode, String result) {
		if (resultCode == mainPageInfocode) {
			// Dismissed before the failure check, so the dialog also closes when the request
			// fails.
			pDialog.dismiss();
		}

		// XMLPost signals a failed request with this marker string; on the marker nothing is
		// parsed and the screen stays unchanged.
		if (!"请求url失败".equals(result)) {
			if (resultCode == mainPageInfocode) {
				adsList = new ArrayList<Ads>();
				try {
					// The SOAP envelope becomes nested maps: Body, then the response element, then
					// a result string that itself holds JSON. A missing level throws and is caught
					// below.
					Map<String, Object> map = XmlUtils.Dom2Map(result);
					Map<?, ?> bodymap = (Map<?, ?>) map.get("Body");
					Map<?, ?> resultMap = (Map<?, ?>) bodymap.get("MainPageInfoResponse");
					String MainPageInfoResult = (String) resultMap.get("MainPageInfoResult");
					JSONObject jsonResult = new JSONObject(MainPageInfoResult);
					JSONArray jsonList = jsonResult.getJSONArray("mainPage");
					if (jsonList != null || jsonList.length() != 0) {
						for (int i = 0; i < jsonList.length(); i++) {
							JSONObject AdsJson = jsonList.optJSONObject(i);
							Ads ads = new Ads();
							// getString throws if a key is missing, which skips setAds for the
							// whole reply, not just this entry.
							ads.setAD_TITLE(AdsJson.getString("AD_TITLE"));
							ads.setPHONE_PATH(AdsJson.getString("PHONE_PATH"));
							ads.setURL(AdsJson.getString("URL"));
							adsList.add(ads);
						}
					}
					setAds();
					System.out.print(MainPageInfoResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (resultCode == CODE_GETTEL) {

				try {
					Map<String, Object> map = XmlUtils.Dom2Map(result);
					Map<?, ?> bodymap = (Map<?, ?>) map.get("Body");
					Map<?, ?> resultMap = (Map<?, ?>) bodymap.get("GetHOMEPHONEResponse");
					String GetHOMEPHONEResult = (String) resultMap.get("GetHOMEPHONEResult");
					JSONObject jsonResult = new JSONObject(GetHOMEPHONEResult);
					// Each entry overwrites the text, so the last phonenum wins; with two entries
					// the second is shown.
					JSONArray jsonList = jsonResult.getJSONArray("AAA");
					if (jsonList != null || jsonList.length() != 0) {
						for (int i = 0; i < jsonList.length(); i++) {
							JSONObject phoneJson = jsonList.optJSONObject(i);
							btnTel.setText(phoneJson.getString("phonenum"));
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs once per successful ads reply, adding one page and one dot for each entry in adsList.
	 */
	private void setAds() {
		for (int i = 0; i < adsList.size(); i++) {

			FinalBitmap fb = FinalBitmap.create(getActivity());
			// A separate FinalBitmap per ad with its caches cleared, so each image is fetched
			// again rather than served from an earlier cache.
			fb.clearCache();
			fb.clearMemoryCache();
			fbs.add(fb);
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			views.add(imageView);

			// 设置小圆点到LinearLayout里面
			View dot = new View(getActivity());
			// The dot's id is its ad index, matching the pager position used by the listener.
			dot.setId(i);
			// The first dot starts focused to match the initial page 0.
			if (i == 0) {
				dot.setBackgroundResource(R.drawable.dot_focused);
			} else {
				dot.setBackgroundResource(R.drawable.dot_normal);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Size and side margins are each Constants.WIDTH / 48 with integer division; for a
			// WIDTH of 1080 that is 22 px, not 22.5.
			lp.height = Constants.WIDTH / 48;
			lp.width = Constants.WIDTH / 48;
			lp.setMargins(Constants.WIDTH / 48, 0, Constants.WIDTH / 48, 0);
			dotLayout.addView(dot, lp);
		}

		myAdapter = new MyAdapter();
		viewPager.setPageMargin(1);
		viewPager.setAdapter(myAdapter);
		viewPager.setCurrentItem(0);
		// Only the first image is loaded here; the others load when their page is selected.
		setadsImage(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Remembers the previously focused dot so only that one is reset.
			int oldPosition = 0;

			@Override
			public void onPageSelected(int position) {
				// 设置底部小点选中状态
				dotLayout.getChildAt(position).setBackgroundResource(
						R.drawable.dot_focused);
				// For a move from page 0 to page 2, dot 2 becomes focused and dot 0 normal.
				dotLayout.getChildAt(oldPosition).setBackgroundResource(
						R.drawable.dot_normal);
				oldPosition = position;
				currrentItem = position;
				// Calls display again on every selection, including pages already shown.
				setadsImage(currrentItem);
				if (viewPager != null) {
					viewPager.invalidate();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				if (viewPager != null) {
					viewPager.invalidate();
				}
			}
		});
	}

	private void setadsImage(int currrentItem) {
		// Guards against an empty ad list; the index must be valid in fbs, views and adsList
		// together.
		if (fbs.size() > 0) {
			fbs.get(currrentItem).display(views.get(currrentItem),
					"http://www.ordering-service.example:8001/" + adsList.get(currrentItem).getPHONE_PATH());
		}
	}

	/**
	 * Serves the prebuilt ImageViews. instantiateItem adds the stored view to the pager and
	 * returns that view as the page key, so isViewFromObject compares by identity.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object ? true : false;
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
		public void destroyItem(View container, int arg1, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			View view = views.get(position);
			// The listener is attached each time the page is instantiated; it opens AdsWebActivity
			// with the ad's URL under the extra "adsURL", using the captured position.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							AdsWebActivity.class);
					intent.putExtra("adsURL", "http://www.ordering-service.example:8001/" + adsList.get(position).getURL());
					startActivity(intent);
				}
			});
			((ViewPager) container).addView(views.get(position));

			return views.get(position);
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	private class ScrollTask implements Runnable {
		@Override
		public void run() {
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

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currrentItem);
		}
	};
}
