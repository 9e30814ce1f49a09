/*
 * Shows the outcome of a payment as either a success panel or a failure panel in one layout. The
 * status extra picks the panel: 1, which is also the default when the extra is missing, shows
 * success filled from the order extras, and any other value shows failure. start(Context) always
 * sends status 2, so a success screen needs a caller that supplies the extras itself. On success
 * the page also posts an IndexEvent(0) on the shared bus and sends the order id through
 * EventPoster. onCreate runs readIntent, then initViews, then handleResult.
 */
package com.dalvizo.copd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.api.IndexEvent;
import com.dalvizo.copd.helper.NavigatorHolder;
import com.dalvizo.copd.util.AppUtils;

public class DevPayResultActivity extends BaseActivity implements View.OnClickListener{
    private TextView titleBack;
    private TextView titleTextView;
    private RelativeLayout failLayout; // 支付失败布局
    private RelativeLayout successLayout; // 支付成功布局
    // 支付成功
    private TextView orderIdText;
    private TextView orderTimeText;
    private TextView nameText;
    private TextView phoneText;
    private TextView addressText;
    private ImageView productImage;
    private TextView productNameText;
    private TextView price1Text;
    private TextView price1PennyText;
    private TextView price2Text;
    private TextView price2PennyText;
    private TextView remarkText;
    /**
     * Defaults to 1, the success value, when there is no intent or no status extra.
     */
    private int status = 1;
    private String orderId; // 订单编号
    private String orderTime; // 下单时间
    private String productName; // 产品名称
    private String price; // 价格
    private String productImg; // 图片
    private String consignee;
    private String phoneNum;
    private String address;
    private String remark;


    /**
     * Always sends status 2 and no order details, so a page opened this way shows the failure
     * panel.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, DevPayResultActivity.class);
        intent.putExtra("status", 2);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntent must run before handleResult picks a panel. initViews sets the content view,
        // so the views exist before handleResult writes to them.
        readIntent();
        initViews();
        handleResult();
    }

    /********************************************* 初始化相关 ******************************************/
    @Override
    public void onClick(View v) {
        // The failure button, the title back arrow and the success button all just close the page;
        // the phone button opens the AppUtils call dialog instead.
        switch (v.getId()){
            case R.id.pay_result_fail_btn:
            case R.id.title_back:
            case R.id.pay_result_success:
                finish();
                break;
            case R.id.pay_result_call_phone:
                AppUtils.showCallDialog(this);
                break;
        }
    }

    private void readIntent(){
        Intent intent = getIntent();
        if(intent != null){
            status = intent.getIntExtra("status", 1);
            orderId = intent.getStringExtra("orderId");
            orderTime = intent.getStringExtra("orderTime");
            productImg = intent.getStringExtra("productImg");
            productName = intent.getStringExtra("productName");
            price = intent.getStringExtra("price");
            // Consignee, phone and address are read under keys ending in Str, which differ from
            // the field names and must be used by callers.
            consignee = intent.getStringExtra("consigneeStr");
            phoneNum = intent.getStringExtra("phoneNumStr");
            address = intent.getStringExtra("addressStr");
            remark = intent.getStringExtra("remark");
        }
    }

    private void initViews(){
        setContentView(R.layout.pay_result_layout);
        titleBack = (TextView) findViewById(R.id.title_back);
        titleBack.setOnClickListener(this);
        // Hidden by default; only showFailure makes it visible.
        titleBack.setVisibility(View.GONE);
        titleTextView = (TextView) findViewById(R.id.title_textView);
        failLayout = (RelativeLayout) findViewById(R.id.pay_result_fail_rl);
        findViewById(R.id.pay_result_fail_btn).setOnClickListener(this);
        successLayout = (RelativeLayout) findViewById(R.id.pay_result_success_rl);
        // 支付成功页面
        orderIdText = (TextView) findViewById(R.id.pay_result_order_id_tv);
        orderTimeText = (TextView) findViewById(R.id.pay_result_order_id_time_tv);
        nameText = (TextView) findViewById(R.id.pay_result_name_tv);
        phoneText = (TextView) findViewById(R.id.pay_result_phone_tv);
        addressText = (TextView) findViewById(R.id.pay_result_address__tv);
        productImage = (ImageView) findViewById(R.id.pay_result_img);
        productNameText = (TextView) findViewById(R.id.pay_result_name);
        price1Text = (TextView) findViewById(R.id.pay_result_price1);
        price1PennyText = (TextView) findViewById(R.id.pay_result_price1_penny);
        price2Text = (TextView) findViewById(R.id.pay_result_price2);
        price2PennyText = (TextView) findViewById(R.id.pay_result_price2_penny);
        remarkText = (TextView) findViewById(R.id.pay_result_remark_tv);
        findViewById(R.id.pay_result_success).setOnClickListener(this);
        findViewById(R.id.pay_result_call_phone).setOnClickListener(this);
    }
    /********************************************* end ******************************************/
    private void handleResult(){
        // Only exactly 1 counts as success; 2 from start(), 0 or any other value shows the failure
        // panel.
        if(status == 1){ // 成功
            showSuccess();
            // Success also broadcasts IndexEvent(0) on the NavigatorHolder bus and posts the order
            // id through a new EventPoster; orderId is null if its extra was missing.
            NavigatorHolder.getBus().post(new IndexEvent(0));
            new EventPoster().postText(orderId, 1);
        }else{ // 失败
            showFailure();
        }
    }

    // 状态：成功
    private void showSuccess(){
        titleBack.setVisibility(View.GONE);
        titleTextView.setText("支付完成");
        failLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        // 设置支付成功页面信息
        if(!TextUtils.isEmpty(orderId)){
            orderIdText.setText("订单号:  " + orderId);
        }
        if(!TextUtils.isEmpty(orderTime)){
            orderTimeText.setText("下单时间:  " + orderTime);
        }
        if(!TextUtils.isEmpty(productImg)){
            Picasso.with(this).load(productImg).into(productImage);
        }
        if(!TextUtils.isEmpty(productName)){
            productNameText.setText(productName);
        }
        if(!TextUtils.isEmpty(price)){
            // The same price string fills both price rows, each split across a main view and a
            // penny view by the AppUtils helpers.
            price1Text.setText(AppUtils.trimTwoDigits(price));
            price1PennyText.setText(AppUtils.formatDecimalPart(price));
            price2Text.setText(AppUtils.trimTwoDigits(price));
            price2PennyText.setText(AppUtils.formatDecimalPart(price));
        }
        if(!TextUtils.isEmpty(consignee)){
            nameText.setText(consignee);
        }
        if(!TextUtils.isEmpty(phoneNum)){
            phoneText.setText(phoneNum);
        }
        if(!TextUtils.isEmpty(address)){
            addressText.setText(address);
        }
        if(!TextUtils.isEmpty(remark)){
            remarkText.setText(remark);
        }

    }

    // 状态：失败
    private void showFailure(){
        // Failure mode shows the title back arrow and swaps which panel is visible; no order
        // details are filled in.
        titleBack.setVisibility(View.VISIBLE);
        titleTextView.setText("支付失败");
        failLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);

    }

}
