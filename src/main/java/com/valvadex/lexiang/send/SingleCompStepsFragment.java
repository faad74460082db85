/*
 * Fetches one order from the GetOrderSub web service and shows its progress as steps: when it was
 * placed, when the restaurant confirmed it and when it was completed. onCreateView reads the order
 * code from the arguments, finds the step views, shows the code at once and starts the request.
 * postCallback parses the reply the same way SingleCompFragment does and then calls setInit, which
 * uses ORDER_STATUS to choose which steps and times to show. onClick dials the restaurant once
 * getOrderSubOther has been set.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvadex.lexiang.HTTP.XMLPost;
import com.valvadex.lexiang.Interface.InterfaceXMLPost;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.common.NetworkTools;
import com.valvadex.lexiang.common.XmlUtils;
import com.valvadex.lexiang.objects.GetOrderSub;
import com.valvadex.lexiang.objects.GetOrderSubOther;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SingleCompStepsFragment extends Fragment implements
        InterfaceXMLPost, View.OnClickListener {
    private View view;
    /**
     * Shown or hidden by setInit together with order_complete and restaurant_complete, according
     * to the order status.
     */
    private View view_y_5;
    private View view_y_4_1;
    private RelativeLayout dial_cornet;
    private RelativeLayout order_complete;
    private RelativeLayout restaurant_complete;
    private ProgressDialog pDialog;

    /**
     * Order code from the arguments; sent as ORDER_CODE and shown in single_number.
     */
    private String myorderID;
    private List<GetOrderSub> getOrderSubsList;
    /**
     * Summary row from Table1; null until a reply is parsed, which onClick checks before dialling.
     */
    private GetOrderSubOther getOrderSubOther;

    private TextView single_number;
    private TextView single_time;
    private TextView order_time;
    private TextView restaurant_time;
    private TextView complete_text;

    /**
     * The system needs this empty constructor for re-creation; myorderID then comes from the
     * arguments.
     */
    public SingleCompStepsFragment() {
    }

    /**
     * Reads the order code from the arguments, not the constructor field, so a re-created instance
     * still has it. It finds every view that setInit will change and registers the dial row, then
     * starts the request whose reply fills those views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getArguments is non-null only when the one-argument constructor was used or the system
        // re-created the fragment with its saved arguments.
        myorderID = getArguments().getString("ID");
        view = inflater.inflate(R.layout.single_comp_steps_frag, container,
                false);

        restaurant_complete = (RelativeLayout) view
                .findViewById(R.id.restaurant_complete);// 餐厅确认
        order_complete = (RelativeLayout) view
                .findViewById(R.id.order_complete);// 订单确认
        view_y_5 = view.findViewById(R.id.view_y_5);
        view_y_4_1 = view.findViewById(R.id.view_y_4_1);

        order_time = (TextView) view.findViewById(R.id.order_time);
        restaurant_time = (TextView) view.findViewById(R.id.restaurant_time);
        single_number = (TextView) view.findViewById(R.id.single_number);
        single_time = (TextView) view.findViewById(R.id.single_time);
        dial_cornet = (RelativeLayout) view.findViewById(R.id.dial_cornet);
        complete_text = (TextView) view.findViewById(R.id.complete_text);

        dial_cornet.setOnClickListener(this);

        getOrderSub();


        // The order number comes from the arguments, so it shows before the response arrives.
        single_number.setText(myorderID);


        return view;
    }

    public SingleCompStepsFragment(String myorderID) {
        this.myorderID = myorderID;
        // Arguments are kept by the system and given back to the fragment it re-creates.
        Bundle args = new Bundle();
        args.putString("ID", myorderID);
        setArguments(args);
    }

    /**
     * Chooses which steps are visible from ORDER_STATUS. "5" or "4" shows both steps with
     * SENT_TIME and CHECK_TIME and hides view_y_5 and view_y_4_1. "1" shows only the restaurant
     * step with CHECK_TIME, hides view_y_5 and shows view_y_4_1. For "2", or any other code such
     * as "3", only the label changes and the views keep the visibility the layout gave them.
     */
    private void setInit() {
        //订单完成的状态
        if (getOrderSubOther.getORDER_STATUS().toString().equals("5") || getOrderSubOther.getORDER_STATUS().toString().equals("4")) {
            order_complete.setVisibility(View.VISIBLE);
            restaurant_complete.setVisibility(View.VISIBLE);
            view_y_5.setVisibility(View.GONE);
            view_y_4_1.setVisibility(View.GONE);

            order_time.setText(getOrderSubOther.getSENT_TIME().toString());
            restaurant_time.setText(getOrderSubOther.getCHECK_TIME().toString());

            complete_text.setText("完成");
        } else if (getOrderSubOther.getORDER_STATUS().toString().equals("1")) {//已确认

            restaurant_complete.setVisibility(View.VISIBLE);
            order_complete.setVisibility(View.GONE);
            view_y_5.setVisibility(View.GONE);
            view_y_4_1.setVisibility(View.VISIBLE);

            restaurant_time.setText(getOrderSubOther.getCHECK_TIME().toString());

            complete_text.setText("已确认");
        }else if(getOrderSubOther.getORDER_STATUS().toString().equals("2")){
            complete_text.setText("作废");
        }else {
            complete_text.setText("待确认");
        }
        // SET_TIME is shown for every status, so it must be present in the reply.
        single_time.setText(getOrderSubOther.getSET_TIME().toString());

    }

    /**
     * Opens the dialer with the restaurant's RES_TEL filled in; ACTION_DIAL only prepares the
     * call, so the user still has to place it.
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

            default:
                break;
        }
    }

    /**
     * Same request as SingleCompFragment: without a network only a toast appears. Otherwise
     * p_code, an empty phonenum and ORDER_CODE are posted with this fragment as the callback.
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
                    SingleCompStepsFragment.this, "GetOrderSub") {
                @Override
                public void onPreExecute() {
                    pDialog = ProgressDialog.show(SingleCompStepsFragment.this.getActivity(), "", "正在加载...");
                    pDialog.setCancelable(true);
                }
            };
            post.execute("http://api.shop.example:8001/showresturant.asmx?op=GetOrderSub");
        }

    }

    /**
     * The JSON string under Body, GetOrderSubResponse and GetOrderSubResult holds AAA line items
     * and Table1 summary rows. A result equal to the failure marker, or any exception while
     * parsing, shows the network-failure toast instead.
     */
    @Override
    public void postCallback(int resultCode, String result) {
        pDialog.dismiss(); // 让ProgressDialog框消失
        if ("请求url失败".equals(result)) {
            Toast.makeText(getActivity(), "网络连接失败，请检查网络", Toast.LENGTH_SHORT)
                    .show();
        } else {
            try {

                String GetOrderSubResult = (String) ((Map) ((Map) XmlUtils
                        .Dom2Map(result).get("Body")).get("GetOrderSubResponse"))
                        .get("GetOrderSubResult");
                JSONObject jsonResult = new JSONObject(GetOrderSubResult);

                getOrderSubsList = new ArrayList<GetOrderSub>();

                JSONArray jsonList = jsonResult.getJSONArray("AAA");
                // Each AAA row needs MENU_NAME, MONEY and COUNT, or getString throws and the whole
                // reply is dropped.
                if (null != jsonList || jsonList.length() != 0) {
                    for (int i = 0, len = jsonList.length(); i < len; i++) {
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
                        // One summary object is built per row, so the last Table1 row is the one
                        // setInit shows.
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
                        // Summary fields are read only up to SENT_TIME. A missing one makes
                        // getString throw, which sends control to the catch before setInit runs.
                        getOrderSubOther.setSENT_TIME(getOrderSubOtherSubJson
                                .getString("SENT_TIME"));

                    }
                }
                // setInit needs getOrderSubOther, which is set only when Table1 had at least one
                // row.
                setInit();

                System.out.print(GetOrderSubResult);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "网络连接失败，请检查网络", Toast.LENGTH_SHORT)
                        .show();
            }

        }
    }
}
