/*
 * Shows the final order-completion screen as a two-page swipeable pager of fragments, both built
 * from order values read off the launching intent. onCreate reads the entry mode and the order
 * values first, then InitViewPager builds both fragments from them, then the two indicator dots
 * are collected for the page listener to recolor. Leaving through the menu button, or through the
 * back key in the confirm-order mode, clears shared cart state and finishes the other order-flow
 * activities still held in their static fields. Several fields are static, so other classes can
 * reach the pager, the current page and this instance directly.
 */
package com.valvadex.lexiang.send;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvadex.lexiang.DemoApplication;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.view.MyViewPage;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：单店完成确认中的Activity
 */
public class SingleCompleteActivity extends FragmentActivity implements View.OnTouchListener,
        View.OnClickListener {


    /**
     * Static, so it holds the pager of whichever instance ran onCreate last.
     */
    public static MyViewPage viewPager;
    /**
     * Updated from the pager in onPageSelected and stays 0 until the first page change.
     */
    public static int myPosition;// 当前位置
    /**
     * Indicator views in page order; index i must match pager page i, because onPageSelected
     * indexes this list with the page position.
     */
    private List<View> dots; // 图片标题正文的那些点
    /**
     * Backing list for MyViewPagerAdapter, so its size is the page count.
     */
    private List<Fragment> fragments;
    private ImageView imageView;// 动画图片
    private int offset = 0;// 动画图片偏移量
    private int currIndex = 0;// 当前页卡编号
    private int bmpW;

    private ImageView show_menu;
    private TextView title_name;
    /**
     * Set in onCreate to the newest instance and never cleared here.
     */
    public static SingleCompleteActivity singleCompleteActivity;


    /**
     * Entry mode from the intent, "myorder" or "confirmorder"; it decides which extras are read
     * and how the back key behaves.
     */
    private String mflag;
    private String myorderID;
    private String RES_SENDMONEY;
    private String IS_INVOICE;
    private String orderDate;


    /**
     * The intent must carry extras with "mflag", because the bundle and the flag are dereferenced
     * without null checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //需要添加的语句
        DemoApplication.getInstance().addActivity(this);//指那个类名就填那个类名

        setContentView(R.layout.singlecom_menu);
        singleCompleteActivity = this;// 得到对象

        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        mflag = bundle.getString("mflag");

        // From "myorder" the order id comes from "ID" and RES_SENDMONEY stays null; from
        // "confirmorder" it comes from "ORDER_CODE" and the send money is read too. Any other flag
        // leaves all three values null.
        if (mflag.equals("myorder")) {//从我的订单进来
            myorderID = bundle.getString("ID");//订单ID
            IS_INVOICE = bundle.getString("IS_INVOICE");
        } else if (mflag.equals("confirmorder")) {//从确认定单进来
            myorderID = bundle.getString("ORDER_CODE");
            RES_SENDMONEY = bundle.getString("RES_SENDMONEY");
            IS_INVOICE = bundle.getString("IS_INVOICE");
        }

        // Must run after the extras are read, because the fragments are constructed with
        // myorderID, RES_SENDMONEY and IS_INVOICE.
        InitViewPager();

        dots = new ArrayList<View>();
        dots.add(findViewById(R.id.v_dot0));
        dots.add(findViewById(R.id.v_dot1));

        super.onCreate(savedInstanceState);
    }


    /**
     * 初始化ViewPager滑动效果控件
     */
    private void InitViewPager() {
        show_menu = (ImageView) findViewById(R.id.show_menu);
        title_name = (TextView) findViewById(R.id.title_name);

        show_menu.setOnClickListener(this);

        viewPager = (MyViewPage) findViewById(R.id.vPager);
        viewPager.setOnTouchListener(this);
        fragments = new ArrayList<Fragment>();

        // Page 0 is SingleCompStepsFragment and page 1 is SingleCompFragment; this order has to
        // match the dot order.
        Fragment fragment1 = new SingleCompStepsFragment(myorderID);
        Fragment fragment2 = new SingleCompFragment(myorderID, RES_SENDMONEY, IS_INVOICE);
        fragments.add(fragment1);
        fragments.add(fragment2);
        // 每个页面的View数据
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(0);

        // Attached after setCurrentItem(0), so the initial selection never reaches the listener
        // and dot 0 keeps its layout background.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * 定义ViewPager自定义适配器类
     *
     */
    public class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Always 2, from the two fragments added in InitViewPager.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance rather than creating one, so each page keeps the
            // fragment that received the order values.
            Fragment currFragment = fragments.get(position);
            return currFragment;
        }
    }

    /**
     * 定义ViewPager自定义滑动监听器内部类
     *
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量
        /**
         * Last selected page; starts at 0 to match the page the pager opens on.
         */
        private int oldPosition = 0;

        public void onPageScrollStateChanged(int state) {

        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // 滑动后的图片位置
        public void onPageSelected(int position) {// "滑动后的图片位置,也就是说图片滑动了才会走!!!"
            // Read from the pager rather than from the argument; after a normal swipe the two are
            // the same.
            myPosition = viewPager.getCurrentItem();

            // Example: a swipe from page 0 to page 1 resets dot 0 to normal, focuses dot 1 and
            // stores 1 as the old position.
            dots.get(oldPosition).setBackgroundResource(R.drawable.single_dot_normal);
            dots.get(position).setBackgroundResource(R.drawable.single_dot_focused);

            oldPosition = position;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.show_menu:
                // Clears the shared cart click position and sets both settlement strings to "0",
                // then finishes each order-flow activity still referenced by its static field,
                // skipping any field that is null.
                ShopMenuActivity.clickPoistion = null;// 将商品点击的位置清空。
                Constants.settlement_num_string = "0";
                Constants.settlement_plus_string = "0";
                if (ConfirmOrderActivity.ConfirmOrderActivity_2 != null) {// 关闭ConfirmOrderActivity
                    ConfirmOrderActivity.ConfirmOrderActivity_2.finish();
                }
                if (ShopDetailActivity.ShopDetailActivity_2 != null) {// 关闭ShopDetailActivity
                    ShopDetailActivity.ShopDetailActivity_2.finish();
                }
                if (ShopMenuActivity.ShopMenuActivity_2 != null) {// 关闭ShopMenuActivity
                    ShopMenuActivity.ShopMenuActivity_2.finish();
                }
                if (OrderFormActivity.OrderFormActivity != null) {// 关闭OrderFormActivity
                    OrderFormActivity.OrderFormActivity.finish();
                }

                // Returns RESULT_OK with the launching intent unchanged, then closes this screen.
                this.setResult(Activity.RESULT_OK, this.getIntent());
                this.finish();
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back in "myorder" mode only reports RESULT_OK and closes; in "confirmorder" mode it runs
        // the same cleanup as the menu button but sets no result.
        if (keyCode == KeyEvent.KEYCODE_BACK && mflag.equals("myorder")) {
            this.setResult(Activity.RESULT_OK, this.getIntent());
            this.finish();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && mflag.equals("confirmorder")) {
            ShopMenuActivity.clickPoistion = null;// 将商品点击的位置清空。
            Constants.settlement_num_string = "0";
            Constants.settlement_plus_string = "0";
            if (ConfirmOrderActivity.ConfirmOrderActivity_2 != null) {// 关闭ConfirmOrderActivity
                ConfirmOrderActivity.ConfirmOrderActivity_2.finish();
            }
            if (ShopDetailActivity.ShopDetailActivity_2 != null) {// 关闭ShopDetailActivity
                ShopDetailActivity.ShopDetailActivity_2.finish();
            }
            if (ShopMenuActivity.ShopMenuActivity_2 != null) {// 关闭ShopMenuActivity
                ShopMenuActivity.ShopMenuActivity_2.finish();
            }
            if (OrderFormActivity.OrderFormActivity != null) {
                OrderFormActivity.OrderFormActivity.finish();
            }
            finish();
        }
        // The event is still passed to the superclass after the handling above, both for back
        // presses and for every other key.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returning false leaves the touch unconsumed, so the pager still receives swipes.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        System.out.print(v);
        return false;
    }

    /**
     * Takes a String, so calls with a String argument pick this overload and write to the header
     * TextView, not the window title; title_name is only set once InitViewPager has run.
     */
    public void setTitle(String titleName) {
        title_name.setText(titleName);
    }

}
