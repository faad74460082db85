/*
 * Fetches one order from the GetOrderSub web service and shows it on screen. The order's line
 * items become the list's rows, and its summary fills a header and a footer attached to that list.
 * onCreateView reads the order code and invoice flag from the arguments, builds the header and
 * footer, then starts the request. postCallback parses the reply into getOrderSubsList and
 * getOrderSubOther, calls getInitString to fill the views, and only then sets the adapter.
 * getInitString also writes the order's times and status into static Constants fields, and writes
 * the restaurant name into the title of the activity held in
 * SingleCompleteActivity.singleCompleteActivity.
 */
package com.valvadex.lexiang.send;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvadex.lexiang.HTTP.XMLPost;
import com.valvadex.lexiang.Interface.InterfaceXMLPost;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.activity.ImgViewActivity;
import com.valvadex.lexiang.adapter.SingleCompAdapter;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.common.IsNullUtils;
import com.valvadex.lexiang.common.NetworkTools;
import com.valvadex.lexiang.common.XmlUtils;
import com.valvadex.lexiang.objects.GetOrderSub;
import com.valvadex.lexiang.objects.GetOrderSubOther;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one order's line items in a list, with a header (item count, total, restaurant, status)
 * and a footer (address, phone, delivery fee, invoice, message, share image), all filled from one
 * GetOrderSub response. The constructor values are kept in the arguments too, from which a
 * fragment re-created by the system through the empty constructor reads them.
 */
@SuppressLint("ValidFragment")
public class SingleCompFragment extends Fragment implements
        InterfaceXMLPost, View.OnClickListener {
    private View view;
    private View header;
    private View foot;
    private TextView sum_num;
    private TextView sum_money;
    private TextView complete_text;
    private TextView complete;
    private TextView delivery_money;
    private TextView addr_string;
    private TextView tel_string;
    private TextView message_string;
    private TextView is_invoice_string;

    private RelativeLayout dial_cornet;
    private RelativeLayout share_img;

    private ImageView shareimg;
    private ImageView time_img;

    /**
     * Order code sent as ORDER_CODE in the request; set by the constructor and set again from the
     * arguments in onCreateView.
     */
    private String myorderID;
    private String RES_SENDMONEY;
    /**
     * Invoice flag taken from the arguments, not from the response; getInitString turns "0" and
     * "1" into its label.
     */
    private String IS_INVOICE;
    private ListView restaurant_list;

    private SingleCompAdapter singleCompAdapter;

    /**
     * Line items from the "AAA" array, kept in reply order; each parsed reply replaces the list,
     * which is then handed to a new adapter.
     */
    private List<GetOrderSub> getOrderSubsList;
    /**
     * Summary row from the "Table1" array; null until a reply is parsed, which onClick checks
     * before dialling.
     */
    private GetOrderSubOther getOrderSubOther;
    /**
     * Shown by the request's onPreExecute and dismissed at the start of postCallback.
     */
    private ProgressDialog pDialog;

    private FinalBitmap fb;

    /**
     * State is read from the arguments rather than the constructor fields, so an instance
     * re-created through the empty constructor works too. The header and footer are added before
     * any adapter is set, because ListView on older Android versions throws if addHeaderView or
     * addFooterView comes after setAdapter. The adapter is only set in postCallback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myorderID = getArguments().getString("ID");
        RES_SENDMONEY = getArguments().getString("RES_SENDMONEY");
        IS_INVOICE = getArguments().getString("IS_INVOICE");
        fb = FinalBitmap.create(getActivity());
        view = inflater.inflate(R.layout.single_comp_frag, container, false);

        restaurant_list = (ListView) view.findViewById(R.id.restaurant_list);

        // Both helpers add views to restaurant_list, so they must run after it has been found.
        headerView();
        footView();
        getOrderSub();

        return view;
    }

    public SingleCompFragment() {}

    public SingleCompFragment(String myorderID, String RES_SENDMONEY,
                              String IS_INVOICE) {
        this.myorderID = myorderID;
        this.RES_SENDMONEY = RES_SENDMONEY;
        this.IS_INVOICE = IS_INVOICE;
        // Arguments are kept by the system and given back to the fragment it re-creates.
        Bundle args = new Bundle();
        args.putString("ID", myorderID);
        args.putString("RES_SENDMONEY", RES_SENDMONEY);
        args.putString("IS_INVOICE", IS_INVOICE);
        setArguments(args);
    }

    /**
     * Inflates the footer with no parent so that it can be given to the list. It keeps the
     * footer's views for getInitString and registers this fragment as the click handler for the
     * share image and the dial row.
     */
    private void footView() {
        foot = LayoutInflater.from(getActivity()).inflate(
                R.layout.singlecomp_footview, null);

        addr_string = (TextView) foot.findViewById(R.id.addr_string);
        tel_string = (TextView) foot.findViewById(R.id.tel_string);
        delivery_money = (TextView) foot.findViewById(R.id.delivery_money);
        dial_cornet = (RelativeLayout) foot.findViewById(R.id.dial_cornet);
        is_invoice_string = (TextView) foot
                .findViewById(R.id.is_invoice_string);
        message_string = (TextView) foot.findViewById(R.id.message_string);
        share_img = (RelativeLayout) foot.findViewById(R.id.share_img);
        shareimg = (ImageView) foot.findViewById(R.id.shareimg);

        shareimg.setOnClickListener(this);
        dial_cornet.setOnClickListener(this);

        restaurant_list.addFooterView(foot);
    }

    /**
     * Inflates the header and attaches it to the list, keeping its count, total, restaurant,
     * status and photo views for getInitString.
     */
    private void headerView() {
        header = LayoutInflater.from(getActivity()).inflate(
                R.layout.singlecomp_headview, null);

        restaurant_list.addHeaderView(header);
        sum_num = (TextView) header.findViewById(R.id.sum_num);
        sum_money = (TextView) header.findViewById(R.id.sum_money);
        complete_text = (TextView) header.findViewById(R.id.complete_text);
        complete = (TextView) header.findViewById(R.id.complete);
        time_img = (ImageView) header.findViewById(R.id.time_img);
    }

    /**
     * Copies getOrderSubOther into the header and footer views, so it must only run after a reply
     * has been parsed. It calls toString on most of the summary values. An empty message, address
     * or phone falls back to placeholder text, and an empty delivery fee falls back to 0.00.
     */
    private void getInitString() {
        // With no share image path the whole share row is hidden. Otherwise the row is shown, and
        // FinalBitmap loads the image from the service base address followed by the relative path.
        if (IsNullUtils.isNull(getOrderSubOther.getShareimgUrl())) {
            share_img.setVisibility(View.GONE);
            shareimg.setBackgroundResource(R.drawable.moren);
        } else {
            share_img.setVisibility(View.VISIBLE);
            fb.display(shareimg,
                    "http://api.shop.example:8001/"
                            + getOrderSubOther.getShareimgUrl());

        }

        if (!IsNullUtils.isNull(getOrderSubOther.getMESSAGE().toString())) {
            message_string.setText(getOrderSubOther.getMESSAGE().toString());
        } else {
            message_string.setText("未添加");
        }

        if (!IsNullUtils.isNull(getOrderSubOther.getRES_SENDMONEY().toString())) {
            delivery_money.setText(getOrderSubOther.getRES_SENDMONEY()
                    .toString());
        } else {
            delivery_money.setText("0.00");
        }

        // The order photo falls back to the default drawable when PHONE_PATH is empty; otherwise
        // it is loaded from the base address plus the path.
        if (IsNullUtils.isNull(getOrderSubOther.getPHONE_PATH())) {
            time_img.setBackgroundResource(R.drawable.moren);
        } else {
            fb.display(time_img, "http://api.shop.example:8001/"
                    + getOrderSubOther.getPHONE_PATH());
        }

        // Item count and final price are shown as received, with no formatting.
        sum_num.setText(getOrderSubOther.getTotalcount().toString());
        sum_money.setText(getOrderSubOther.getPRICE_FINAL().toString());

        if (IsNullUtils.isNull(getOrderSubOther.getAddress().toString())) {
            addr_string.setText("-");
        } else {
            addr_string.setText(getOrderSubOther.getAddress().toString());
        }

        if (IsNullUtils.isNull(getOrderSubOther.getPhone().toString())) {
            tel_string.setText("-");
        } else {
            tel_string.setText(getOrderSubOther.getPhone().toString());
        }

        // The restaurant name also becomes the host activity's title, through a static reference
        // that must already be set when the reply arrives.
        complete_text.setText(getOrderSubOther.getRes_name().toString());
        SingleCompleteActivity.singleCompleteActivity.setTitle(getOrderSubOther
                .getRes_name().toString());

        // Maps ORDER_STATUS to a label: "5" or "4" means complete, "1" confirmed and "2" void. Any
        // other code, for example "3" or "0", shows as pending.
        if (getOrderSubOther.getORDER_STATUS().toString().equals("5")
                || getOrderSubOther.getORDER_STATUS().toString().equals("4")) {
            complete.setText("完成");
        } else if (getOrderSubOther.getORDER_STATUS().toString().equals("1")) {
            complete.setText("已确认");
        } else if (getOrderSubOther.getORDER_STATUS().toString().equals("2")) {
            complete.setText("作废");
        } else {
            complete.setText("待确认");
        }

        // A non-empty flag other than "0" or "1", such as "2", leaves the text as the layout had
        // it; only an empty flag gives "-".
        if (!IsNullUtils.isNull(IS_INVOICE)) {
            if (IS_INVOICE.equals("0")) {
                is_invoice_string.setText("否");
            } else if (IS_INVOICE.equals("1")) {
                is_invoice_string.setText("是");
            }
        } else {
            is_invoice_string.setText("-");
        }

        // Publishes this order's times and status into static Constants fields, overwriting
        // whatever an earlier order left there.
        Constants.SET_TIME = getOrderSubOther.getSET_TIME().toString();
        Constants.CHECK_TIME = getOrderSubOther.getCHECK_TIME().toString();
        Constants.ORDER_STATUS = getOrderSubOther.getORDER_STATUS().toString();

    }

    /**
     * The dial row opens the dialer with the restaurant's RES_TEL filled in; ACTION_DIAL only
     * prepares the call and needs no call permission. The share image opens ImgViewActivity,
     * passing the share image path under the key PHONE_PATH.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dial_cornet:
                if (getOrderSubOther == null) {// 订单还没有取到
                    break;
                }
                Uri tel = Uri.parse("tel:"
                        + getOrderSubOther.getRES_TEL().toString());
                Intent phone = new Intent(Intent.ACTION_DIAL, tel);
                startActivity(phone);
                break;
            case R.id.shareimg:// 图片全屏显示
                Intent intent = new Intent(getActivity(), ImgViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("PHONE_PATH", getOrderSubOther.getShareimgUrl().toString());
                intent.putExtras(bundle);
                startActivity(intent);

                break;
            default:
                break;
        }
    }

    /**
     * Without a network only a toast is shown and no request is made, so the header and footer
     * stay empty. Otherwise it posts p_code, an empty phonenum and ORDER_CODE to GetOrderSub with
     * this fragment as the callback, and the reply arrives in postCallback.
     */
    private void getOrderSub() {
        if (!NetworkTools.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "没有连接到网络，请重新尝试连接网络", Toast.LENGTH_LONG).show();
        } else {
            Map<String, String> xmlObj = new HashMap<String, String>();
            xmlObj.put("p_code", Constants.user_P_CODE);
            xmlObj.put("phonenum", "");
            xmlObj.put("ORDER_CODE", myorderID);

            XMLPost post = new XMLPost(getActivity(), xmlObj,
                    SingleCompFragment.this, "GetOrderSub") {
                // The dialog is cancelable, so the user can dismiss it while the request is still
                // running.
                @Override
                public void onPreExecute() {
                    pDialog = ProgressDialog.show(SingleCompFragment.this.getActivity(), "", "正在加载...");
                    pDialog.setCancelable(true);
                }
            };
            post.execute("http://api.shop.example:8001/showresturant.asmx?op=GetOrderSub");
        }

    }

    /**
     * A result equal to the failure marker only shows a toast. Otherwise XmlUtils.Dom2Map turns
     * the SOAP reply into nested maps. The string under Body, GetOrderSubResponse and
     * GetOrderSubResult is JSON holding two arrays: AAA for line items and Table1 for the order
     * summary.
     */
    @Override
    public void postCallback(int resultCode, String result) {
        pDialog.dismiss(); // 让ProgressDialog框消失
        if ("请求url失败".equals(result)) {
            Toast.makeText(getActivity(), "网络连接失败，请检查网络", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // Any exception in the block ends in the catch and shows the same toast as a network
            // failure, leaving the views as they were. Causes include a missing map entry, a
            // missing array or field, or a row that is not an object.
            try {

                String GetOrderSubResult = (String) ((Map) ((Map) XmlUtils
                        .Dom2Map(result).get("Body")).get("GetOrderSubResponse"))
                        .get("GetOrderSubResult");
                JSONObject jsonResult = new JSONObject(GetOrderSubResult);

                getOrderSubsList = new ArrayList<GetOrderSub>();

                JSONArray jsonList = jsonResult.getJSONArray("AAA");
                if (null != jsonList || jsonList.length() != 0) {
                    for (int i = 0, len = jsonList.length(); i < len; i++) {
                        // Each row must carry MENU_NAME, MONEY and COUNT; getString throws if one
                        // is missing, so one bad row fails the whole reply.
                        JSONObject getOrderSubJson = jsonList.optJSONObject(i);
                        GetOrderSub getOrderSub = new GetOrderSub();

                        getOrderSub.setMENU_NAME(getOrderSubJson
                                .getString("MENU_NAME"));
                        getOrderSub
                                .setMONEY(getOrderSubJson.getString("MONEY"));
                        getOrderSub
                                .setCOUNT(getOrderSubJson.getString("COUNT"));

                        getOrderSubsList.add(getOrderSub);
                    }
                }

                JSONArray jsonList1 = jsonResult.getJSONArray("Table1");
                if (null != jsonList1 || jsonList1.length() != 0) {
                    for (int i = 0, len = jsonList1.length(); i < len; i++) {
                        JSONObject getOrderSubOtherSubJson = jsonList1
                                .optJSONObject(i);
                        // A new summary object is built per row, so with two Table1 rows only the
                        // second one is displayed.
                        getOrderSubOther = new GetOrderSubOther();

                        getOrderSubOther.setTotalcount(getOrderSubOtherSubJson
                                .getString("totalcount"));
                        getOrderSubOther
                                .setPRICE_FINAL(getOrderSubOtherSubJson
                                        .getString("PRICE_FINAL"));
                        getOrderSubOther.setNick(getOrderSubOtherSubJson
                                .getString("nick"));
                        getOrderSubOther.setPhone(getOrderSubOtherSubJson
                                .getString("phone"));
                        getOrderSubOther.setAddress(getOrderSubOtherSubJson
                                .getString("address"));
                        getOrderSubOther.setRes_name(getOrderSubOtherSubJson
                                .getString("res_name"));
                        getOrderSubOther.setORDER_STATUS(getOrderSubOtherSubJson
                                .getString("ORDER_STATUS"));
                        getOrderSubOther.setSET_TIME(getOrderSubOtherSubJson
                                .getString("SET_TIME"));
                        getOrderSubOther.setCHECK_TIME(getOrderSubOtherSubJson
                                .getString("CHECK_TIME"));
                        getOrderSubOther.setRES_CODE(getOrderSubOtherSubJson
                                .getString("RES_CODE"));
                        getOrderSubOther.setRES_TEL(getOrderSubOtherSubJson
                                .getString("RES_TEL"));
                        getOrderSubOther
                                .setRES_SENDMONEY(getOrderSubOtherSubJson
                                        .getString("RES_SENDMONEY"));
                        getOrderSubOther.setSENT_TIME(getOrderSubOtherSubJson
                                .getString("SENT_TIME"));
                        getOrderSubOther.setPHONE_PATH(getOrderSubOtherSubJson
                                .getString("PHONE_PATH"));
                        getOrderSubOther.setMESSAGE(getOrderSubOtherSubJson
                                .getString("MESSAGE"));

                        // shareimgUrl is the one optional field: when it is absent or JSON null,
                        // the setter is skipped.
                        if (!getOrderSubOtherSubJson.isNull("shareimgUrl")) {
                            getOrderSubOther
                                    .setShareimgUrl(getOrderSubOtherSubJson
                                            .getString("shareimgUrl"));
                        }

                    }
                }
                // getInitString runs before the adapter is set, so the header, footer and list
                // rows all come from the same reply.
                getInitString();

                singleCompAdapter = new SingleCompAdapter(getActivity(),
                        getOrderSubsList);
                restaurant_list.setAdapter(singleCompAdapter);

                System.out.print(GetOrderSubResult);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "网络连接失败，请检查网络", Toast.LENGTH_SHORT)
                        .show();
            }

        }
    }

}
