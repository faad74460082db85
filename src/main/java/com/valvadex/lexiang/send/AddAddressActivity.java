/*
 * Lets the user enter an address, helped by map-search suggestions, and either hands it back to
 * the caller or, when launched with mflag "SelectAddressActivity", first registers it with the
 * server together with a phone number. Typing runs a suggestion search in the city stored in the
 * "Location" preferences. Picking a suggestion runs a POI search, and the first hit's city and
 * coordinates are saved under "Search". The map icon opens MapActivity to pick an address instead.
 * The submit button validates the fields and posts through XMLPost, and postCallback parses the
 * reply and finishes with RESULT_OK on success.
 */
package com.valvadex.lexiang.send;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionInfo;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.valvadex.lexiang.DemoApplication;
import com.valvadex.lexiang.HTTP.XMLPost;
import com.valvadex.lexiang.Interface.InterfaceXMLPost;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.activity.MapActivity;
import com.valvadex.lexiang.adapter.GetAddressAdapter;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.common.NetworkTools;
import com.valvadex.lexiang.common.XmlUtils;
import com.valvadex.lexiang.objects.AddAddress;
import com.valvadex.lexiang.objects.GetAddressByUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddAddressActivity extends Activity implements
        InterfaceXMLPost, View.OnClickListener {

    // 初始化组件
    private RelativeLayout add_tel, add_contacts;
    private RelativeLayout show_menu, sure; // 返回页面，确定添加
    private RelativeLayout addressImageView;
    private View view_x2;
    private TextView error_tips;
    private EditText add_tel_edit, add_tels_edit; // 手机号码
    /**
     * Static so that setaddress can write to it without an instance; it holds the view of
     * whichever instance last ran initView.
     */
    private static EditText addressEditText; // 地址
    private ListView search_listview;
    /**
     * Caller tag read from the "mflag" extra; it decides which rows are shown and whether submit
     * posts to the server or only returns to the caller.
     */
    private String mflag;
    private ProgressDialog pDialog;
    private List<AddAddress> addAddressList;
    private GetAddressAdapter myAddressAdapter;
    private AddAddress addAddress;

    private List<GetAddressByUser> getAddressByUsersList = new ArrayList<GetAddressByUser>();
    private int position;

    /**
     * Holds the suggestion keys from the latest suggestion search; onGetSuggestionResult refills
     * it and the item-click handler reads from it.
     */
    private ArrayAdapter<String> sugAdapter = null;
    /**
     * Passed to XMLPost.setResultCode so that postCallback can recognise the add-address reply; it
     * is the only code postCallback handles.
     */
    private int addaddre = 1;
    private int getAddressByU = 2;
    private int deleteaddre = 3;

    // 百度地图
    private MKSearch mSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
        DemoApplication.getInstance().addActivity(this);// Activity添加进退出动作管理
        /**
         * 使用地图sdk前需先初始化BMapManager. BMapManager是全局的，可为多个MapView共用，它需要地图模块创建前创建，
         * 并在地图地图模块销毁后销毁，只要还有地图模块在使用，BMapManager就不应该销毁
         */
        DemoApplication app = (DemoApplication) this.getApplication();
        // The map manager is shared through DemoApplication and is created only once; it must
        // exist before mSearch.init below binds the search to it.
        if (DemoApplication.mBMapManager == null) {
            DemoApplication.mBMapManager = new BMapManager(
                    getApplicationContext());
            DemoApplication.mBMapManager.init(new DemoApplication.MyGeneralListener());
        }

        mSearch = new MKSearch();
        // Replies for every search issued through mSearch arrive on mkSearchListener.
        mSearch.init(DemoApplication.mBMapManager, mkSearchListener);
        setContentView(R.layout.activity_add_addr);
        initView();

        Intent intent = getIntent();
        // 设置标记
        mflag = intent.getExtras().getString("mflag");
        // For both fragment callers the phone row, the contact row and the divider are hidden; a
        // tag other than these three leaves the layout as inflated.
        if (mflag.equals("SalingFragment")) {
            add_tel.setVisibility(View.GONE);
            add_contacts.setVisibility(View.GONE);
            view_x2.setVisibility(View.GONE);
        } else if (mflag.equals("PreSalingFragment")) {
            add_tel.setVisibility(View.GONE);
            add_contacts.setVisibility(View.GONE);
            view_x2.setVisibility(View.GONE);
        } else if (mflag.equals("SelectAddressActivity")) {
            add_tel.setVisibility(View.VISIBLE);
            add_contacts.setVisibility(View.GONE);
            view_x2.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 实例化组件
     */
    private void initView() {
        search_listview = (ListView) findViewById(R.id.search_listview);
        show_menu = (RelativeLayout) findViewById(R.id.show_menu);
        sure = (RelativeLayout) findViewById(R.id.show_register);
        sure.setOnClickListener(this);
        show_menu.setOnClickListener(this);
        addressEditText = (EditText) findViewById(R.id.add_addr_edit);
        add_tel_edit = (EditText) findViewById(R.id.add_tel_edit);
        add_tels_edit = (EditText) findViewById(R.id.add_tels_edit);
        add_tel = (RelativeLayout) findViewById(R.id.add_tel);
        add_contacts = (RelativeLayout) findViewById(R.id.add_contacts);
        view_x2 = findViewById(R.id.view_x2);
        error_tips = (TextView) findViewById(R.id.error_tips);
        addressImageView = (RelativeLayout) findViewById(R.id.address_imgview);
        // Request code 100 is matched in onActivityResult, which fills the address from the map's
        // "ADDR" extra.
        addressImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(AddAddressActivity.this,
                        MapActivity.class);
                startActivityForResult(intent, 100);
            }
        });

        addressEditText.addTextChangedListener(textWatcher);

        // Each suggestion row inflates activity_list_search_item and shows its text in
        // tv_searchHot.
        sugAdapter = new ArrayAdapter<String>(this, R.layout.activity_list_search_item,
                R.id.tv_searchHot);
        search_listview.setAdapter(sugAdapter);
        search_listview
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view,
                                            int index, long arg3) {
                        // setText fires the text watcher, which makes the list visible and starts
                        // a new suggestion search; the list is hidden again at the end of this
                        // handler, so that step must stay last.
                        addressEditText.setText(sugAdapter.getItem(index));
                        // Moves the cursor to the end of the chosen text.
                        addressEditText.setSelection((sugAdapter
                                .getItem(index)).length());

                        SharedPreferences sP = getSharedPreferences("Location",
                                MODE_PRIVATE);
                        // Falls back to 苏州市 when no city has been stored; the text watcher uses
                        // the same default.
                        String mCity = sP.getString("city", "苏州市");
                        // 在当前城市中检索所选地点的坐标
                        mSearch.poiSearchInCity(mCity,
                                sugAdapter.getItem(index));

                        // The chosen text is saved as "address" in "Search"; when the POI search
                        // returns, onGetPoiResult adds city, latitude and longitude to the same
                        // file.
                        SharedPreferences sp = getSharedPreferences("Search", MODE_PRIVATE);
                        sp.edit().putString("address", sugAdapter.getItem(index))
                                .commit();
                        search_listview.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Writes into the field of the latest instance; the static field is still null if no instance
     * has run initView yet.
     */
    public static void setaddress(String address) {
        addressEditText.setText(address);
    }

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
            // When the field is cleared, this returns early: no search runs and the list keeps
            // whatever visibility it had.
            if (cs.length() <= 0) {
                return;
            }
            // Every non-empty change issues a suggestion search, including changes made by setText
            // from code.
            search_listview.setVisibility(View.VISIBLE);
            if (cs.length() > 0) {
                SharedPreferences sp = getSharedPreferences("Location", MODE_PRIVATE);
                String mCity = sp.getString("city", "苏州市");
                // 使用建议搜索服务获取建议列表
                mSearch.suggestionSearch(cs.toString(), mCity);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }
    };

    /**
     * 百度地图回执
     */
    MKSearchListener mkSearchListener = new MKSearchListener() {

        @Override
        public void onGetTransitRouteResult(MKTransitRouteResult arg0,
                                            int arg1) {
        }

        // The error code is not checked. A null result or null list leaves the old suggestions on
        // screen; otherwise the adapter is replaced in full, and entries with a null key are
        // skipped.
        @Override
        public void onGetSuggestionResult(MKSuggestionResult res, int error) {
            if (res == null || res.getAllSuggestions() == null) {
                return;
            }
            sugAdapter.clear();
            for (MKSuggestionInfo info : res.getAllSuggestions()) {
                if (info.key != null) {
                    sugAdapter.add(info.key);
                }
            }
            sugAdapter.notifyDataSetChanged();
        }

        @Override
        public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
                                            int arg1) {
        }

        @Override
        public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
                                        int arg2) {
        }

        @Override
        public void onGetPoiResult(MKPoiResult res, int arg1, int error) {
            // A non-zero error or a null result leaves the stored "Search" values untouched, and
            // so does a result with no POIs.
            if (error != 0 || res == null) {
                return;
            }
            // Only the first POI is used. Coordinates arrive as integer microdegrees, so 31298886
            // becomes 31.298886, and they are stored as strings through concatenation.
            if (res.getCurrentNumPois() > 0) {
                int mLatitude = res.getPoi(0).pt.getLatitudeE6();
                int mLongitude = res.getPoi(0).pt.getLongitudeE6();
                double latitudes = mLatitude * 1.0 / 1e6;
                double longitudes = mLongitude * 1.0 / 1e6;
                String city = res.getPoi(0).city;

                SharedPreferences sp = getSharedPreferences("Search", MODE_PRIVATE);
                sp.edit().putString("city", city)
                        .putString("latitude", latitudes + "")
                        .putString("longitude", longitudes + "").commit();
            }

        }

        @Override
        public void onGetPoiDetailSearchResult(int arg0, int arg1) {
        }

        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
                                            int arg1) {

        }

        @Override
        public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

        }

        @Override
        public void onGetAddrResult(MKAddrInfo arg0, int arg1) {

        }
    };

    /**
     * 响应按钮事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.show_menu: // 返回主页面
                finish();
                break;
            case R.id.show_register:

                // Only the address-selection caller posts to the server; the other callers just
                // need a non-empty address.
                if (mflag.equals("SelectAddressActivity")) { // 添加地址
                    if (canLogin()) {
                        // mExitTime starts at 0, so the first valid tap always passes, and taps
                        // within 2000 ms of the last accepted one are dropped. The time is
                        // recorded after addAddress returns, so it is updated even when there was
                        // no network and nothing was sent.
                        long time = System.currentTimeMillis() - mExitTime;
                        // 两秒内不重复提交
                        if (time > 2000) {
                            addAddress();
                            mExitTime = System.currentTimeMillis();
                        }
                    }
                } else {

                    // isNull does not trim, so an address made only of spaces passes this check.
                    if (isNull(addressEditText.getText().toString())) {
                        error_tips.setText("地址不能为空");
                    } else {

                        // The launching intent is returned as received; no address extra is added
                        // on this path, unlike the server path in postCallback.
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                }
                break;

            default:
                break;
        }
    }

    private void addAddress() {
        if (!NetworkTools.isNetworkAvailable(this)) {
            Toast.makeText(this, "没有连接到网络，请重新尝试连接网络",
                    Toast.LENGTH_LONG).show();
        } else {

            // Request fields: p_phonenum from the phone field, p_code from the logged-in user
            // constant, phonenum from the contact field and address from the address field.
            Map<String, String> xmlObj = new HashMap<String, String>();
            xmlObj.put("p_phonenum", add_tel_edit.getText().toString());
            xmlObj.put("p_code", Constants.user_P_CODE);
            xmlObj.put("phonenum", add_tels_edit.getText().toString());
            xmlObj.put("address", addressEditText.getText().toString());
            XMLPost xmlPost = new XMLPost(this, xmlObj, this,
                    "AddAddress") {
                // The progress dialog is created here and dismissed in postCallback, which expects
                // pDialog to be set.
                @Override
                public void onPreExecute() {
                    pDialog = ProgressDialog.show(AddAddressActivity.this, "",
                            "正在加载...");
                    pDialog.setCancelable(true);
                }
            };
            xmlPost.setResultCode(addaddre);
            xmlPost.execute(new String[]{"http://www.shop-service.example:8001/showresturant.asmx?op=AddAddress"});
        }
    }

    @Override
    public void postCallback(int resultCode, String result) {
        pDialog.dismiss();
        // A result equal to the request-failure string is reported as a network error; any other
        // text is parsed as XML.
        if (!("请求url失败".equals(result))) {

            // Replies with any other result code are ignored, although the dialog has already been
            // dismissed.
            if (resultCode == addaddre) {
                addAddressList = new ArrayList<AddAddress>();

                try {
                    // Expected path is Body → AddAddressResponse → AddAddressResult. A missing
                    // level throws, and the failure is shown as for a refused address.
                    Map<String, Object> maps = XmlUtils.Dom2Map(result);
                    Map<String, Object> bodyMaps = (Map<String, Object>) maps
                            .get("Body");
                    Map<String, Object> bodyMap = (Map<String, Object>) bodyMaps
                            .get("AddAddressResponse");

                    String AddAddressResult = (String) bodyMap
                            .get("AddAddressResult");
                    // Result "0" hands the address and both phone fields back to the caller on the
                    // launching intent. "1" shows the failure text, and any other value changes
                    // nothing on screen.
                    if (AddAddressResult.equals("0")) { // 添加地址成功
                        Toast.makeText(AddAddressActivity.this, "添加地址成功",
                                Toast.LENGTH_SHORT).show();

                        Intent intent = getIntent();
                        //// 把返回数据存入Intent
                        intent.putExtra("address", addressEditText.getText().toString());
                        intent.putExtra("phonenum", add_tel_edit.getText().toString());
                        intent.putExtra("phonenums", add_tels_edit.getText().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (AddAddressResult.equals("1")) {
                        error_tips.setText("添加地址失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    error_tips.setText("添加地址失败");
                }
            }

        } else {
            Toast.makeText(this, "网络连接失败，请检查网络",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent retIntent) {
        // Only map-picker replies (request 100) that come with RESULT_OK and extras are used; a
        // cancelled pick leaves the field as it was.
        if (resultCode == RESULT_OK && requestCode == 100) {
            // 取出导航返回的信息
            Bundle b = retIntent.getExtras();
            if (b != null) {
                // setText fires the watcher and shows the suggestion list, so the list must be
                // hidden after it; focus then moves to the phone field.
                addressEditText.setText(b.getString("ADDR"));
                search_listview.setVisibility(View.GONE);
                add_tel_edit.requestFocus();
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, whose message goes into error_tips: empty
     * address, then empty phone, then the phone format on the trimmed text. Only add_tel_edit is
     * validated.
     */
    private boolean canLogin() {
        boolean canlogin = true;
        if (isNull(addressEditText.getText().toString())) {
            error_tips.setText("地址不能为空");
            canlogin = false;
        } else if (isNull(add_tel_edit.getText().toString())) {
            error_tips.setText("电话号码不能为空");
            canlogin = false;
        } else if (!isMobileNO(add_tel_edit.getText().toString().trim())) {
            error_tips.setText("手机号码无效");
            canlogin = false;
        }
        return canlogin;
    }

    /**
     * Time of the last accepted submit tap, used by the 2000 ms guard in onClick.
     */
    private long mExitTime;

    /**
     * 判断手机格式是否正确
     *
     * @param mobiles
     * @return boolean
     */
    public static boolean isMobileNO(String mobiles) {
        // Expects exactly 11 digits starting with 1 and then 3 to 9, e.g. "13812345678". Spaces or
        // a "+86" prefix fail.
        Pattern p = Pattern.compile("^1[3-9]\\d{9}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * Treats null, "" and the text "null" in any letter case as empty, so "NULL" is empty but " "
     * is not.
     */
    public static boolean isNull(String a) {
        boolean isNull = false;
        if (a == null) {
            isNull = true;
        } else if (a.equals("")) {
            isNull = true;
        } else if (a.equalsIgnoreCase("null")) {
            isNull = true;
        }
        return isNull;
    }
}
