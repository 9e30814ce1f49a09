/*
 * Lets the user thank a doctor with a paid gift, then creates the order and tracks its payment.
 * The user picks one of three preset gifts (names and prices can come from a list passed in the
 * Intent) or enters a custom amount, chooses Alipay or WeChat and may type a message. The submit
 * button turns the selection into createPayOrder, which posts the order through ApiClient and
 * hands the returned charge to Pingpp. onActivityResult then starts queryPayResult, which can loop
 * through a timed wait dialog and a manual-retry dialog until the payment is confirmed.
 * selectedType, payType and payId are the shared state that links these steps, and payId must be
 * set by a successful order before any result query.
 */
package com.dalvizo.copd.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.CreatePayOrderData;
import com.dalvizo.copd.data.GetPayResultFromData;
import com.dalvizo.copd.data.ThankListData;
import com.dalvizo.copd.util.AppUtils;
import com.dalvizo.copd.util.MoneyInputFilter;
import com.dalvizo.copd.util.NetworkUtils;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.view.BaseDialog;
import com.dalvizo.copd.widget.RoundProgressBar;
import com.pingplusplus.android.Pingpp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 进入这个页面感谢医生
 */
public class ThanksDocActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The fourth row, "flay", is the custom-amount choice: its price label holds the amount the
     * user entered, and submit reads the amount back from it.
     */
    private LinearLayout flowerItem, coffeeItem, cakeItem, flayItem;
    private ImageView flowerIcon, coffeeIcon, cakeIcon, flayIcon;
    private TextView flowerNameTv, coffeeNameTv, cakeNameTv, flayPriceTv;
    private TextView flowerPriceTv, coffeePriceTv, cakePriceTv;
    private TextView weixinTv, alipayTv,submitBtn;
    private TextView otherMoneyOk;
    private EditText otherMoneyEdit;
    private EditText messageEt;
    private ImageView weixinIcon, alipayIcon;
    private RelativeLayout otherMoneyRl;

    private String consultId;//帖子id
    private String docId;//医生id
    /**
     * Holds 1 to 3 for the preset gifts or 4 for the custom amount. It stays 0 only until
     * setupListeners calls selectType(1).
     */
    private int selectedType = 0;//选中的type
    /**
     * Holds "1" for Alipay or "2" for WeChat, and is sent as-is to createThankOrder.
     */
    private String payType = "1";//默认是支付宝

    /**
     * May be null. Only the first three entries are used, mapped in order to flower, coffee and
     * cake.
     */
    private ArrayList<ThankListData> thankList;

    /**
     * These defaults stay in use when thankList has fewer than three entries. Prices are strings
     * of whole cents, so "1000" displays as "¥ 10".
     */
    private String flowerId = "1";
    private String flowerName = "送鲜花";
    private String flowerPrice = "1000";

    private String coffeeId = "2";
    private String coffeeName = "送咖啡";
    private String coffeePrice = "2000";

    private String cakeId = "3";
    private String cakeName = "送蛋糕";
    private String cakePrice = "5000";


    /**
     * Set only when createPayOrder gets errorCode 0, and read by every later queryPayResult call.
     */
    private String payId;
    /**
     * A new Timer is created on each showWaitDialog call. waitProgress counts its 50 ms ticks, and
     * 100 ticks make about five seconds.
     */
    private Timer waitTimer;
    private int waitProgress = 0;
    /**
     * The list goes in as a Serializable extra, so its ThankListData entries must be serializable
     * for the Intent to carry them.
     */
    public static void start(Context context, String consultId, String docId, ArrayList<ThankListData> list) {
        Intent intent = new Intent(context, ThanksDocActivity.class);
        intent.putExtra("consultId", consultId);
        intent.putExtra("docId",docId);
        intent.putExtra("lists",list);
        context.startActivity(intent);
    }

    /**
     * Missing extras leave the ids null. createPayOrder then rejects the order with a toast
     * instead of sending it.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (null != intent) {
            consultId = intent.getStringExtra("consultId");
            docId = intent.getStringExtra("docId");
            thankList = (ArrayList<ThankListData>) this.getIntent().getSerializableExtra("lists");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before bindViews, and loadIntentData must run before
        // setupListeners, because showThankItems reads thankList.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thanks_doc_layout);
        loadIntentData();
        bindViews();
        setupListeners();
    }

    private void bindViews() {
        findViewById(R.id.title_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title_textView);
        title.setText("感谢医生");

        messageEt = (EditText) findViewById(R.id.thanks_doc_et);

        flowerItem = (LinearLayout) findViewById(R.id.thanks_doc_flower_item);
        flowerIcon = (ImageView) findViewById(R.id.thanks_doc_flower_item_iv);
        flowerNameTv = (TextView) findViewById(R.id.thanks_doc_flower_item_tv);
        flowerPriceTv = (TextView) findViewById(R.id.thanks_doc_flower_item_money_tv);

        coffeeItem = (LinearLayout) findViewById(R.id.thanks_doc_coffee_item);
        coffeeIcon = (ImageView) findViewById(R.id.thanks_doc_coffee_item_iv);
        coffeeNameTv = (TextView) findViewById(R.id.thanks_doc_coffee_item_tv);
        coffeePriceTv = (TextView) findViewById(R.id.thanks_doc_coffee_item_money_tv);

        cakeItem = (LinearLayout) findViewById(R.id.thanks_doc_cake_item);
        cakeIcon = (ImageView) findViewById(R.id.thanks_doc_cake_item_iv);
        cakeNameTv = (TextView) findViewById(R.id.thanks_doc_cake_item_tv);
        cakePriceTv = (TextView) findViewById(R.id.thanks_doc_cake_item_money_tv);

        flayItem = (LinearLayout) findViewById(R.id.thanks_doc_flay_item);
        flayIcon = (ImageView) findViewById(R.id.thanks_doc_flay_item_iv);
        flayPriceTv = (TextView) findViewById(R.id.thanks_doc_flay_item_tv);

        alipayIcon = (ImageView) findViewById(R.id.thanks_doc_alipay_iv);
        alipayTv = (TextView) findViewById(R.id.thanks_doc_alipay_tv);

        weixinIcon = (ImageView) findViewById(R.id.thanks_doc_alipay_weixin);
        weixinTv = (TextView) findViewById(R.id.thanks_doc_weixin_tv);

        submitBtn = (TextView) findViewById(R.id.thanks_doc_submit_btn);


        otherMoneyRl = (RelativeLayout) findViewById(R.id.thanks_doc_other_money_rl);
        otherMoneyEdit = (EditText) findViewById(R.id.thanks_doc_other_money_edit);
        otherMoneyOk = (TextView) findViewById(R.id.thanks_doc_other_money_ok);
        // The OK button starts out enabled only if the field already has text. The watcher below
        // keeps it in step on every edit.
        if (TextUtils.isEmpty(otherMoneyEdit.getText())) {
            otherMoneyOk.setEnabled(false);
        } else {
            otherMoneyOk.setEnabled(true);
        }
        otherMoneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    otherMoneyOk.setEnabled(true);
                } else {
                    otherMoneyOk.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Sets the defaults the user sees first: Alipay is selected, the flower item is chosen, and
     * the preset rows are filled from the list.
     */
    private void setupListeners() {
        payType = "1";
        alipayIcon.setSelected(true);
        alipayTv.setSelected(true);

        weixinIcon.setSelected(false);
        weixinTv.setSelected(false);

        flowerItem.setOnClickListener(this);
        coffeeItem.setOnClickListener(this);
        cakeItem.setOnClickListener(this);
        flayItem.setOnClickListener(this);

        alipayIcon.setOnClickListener(this);
        weixinIcon.setOnClickListener(this);

        submitBtn.setOnClickListener(this);

        otherMoneyRl.setOnClickListener(this);
        otherMoneyOk.setOnClickListener(this);
        // The money filter runs on every keystroke, so the OK handler only has to handle empty
        // text or a zero amount.
        InputFilter[] filters = {new MoneyInputFilter()};
        otherMoneyEdit.setFilters(filters);

        selectType(1);

        showThankItems();

    }

    /**
     * An entry with an empty id keeps the default id. The name and price always take the entry's
     * values, but they are shown only when non-empty, so the label may still display the layout's
     * text.
     */
    private void showThankItems() {
        if (thankList!=null) {
            for (int i=0;i<thankList.size();i++){
                ThankListData thankListData = thankList.get(i);
                if (i == 0) {
                    flowerId = TextUtils.isEmpty(thankListData.id) ? flowerId : thankListData.id;
                    flowerName = thankListData.thankName;
                    flowerPrice = thankListData.thankPrice;

                    if (!TextUtils.isEmpty(flowerName)) {
                        flowerNameTv.setText(flowerName);
                    }

                    // Turns a cent string into a yuan label. For example, "1050" has "50" as its
                    // last two digits, which is above zero, so a dot is inserted and it shows "¥
                    // 10.50". "1000" has "00", so those digits are dropped and it shows "¥ 10".
                    // "50" shows "¥ 0.50" and "5" shows "¥ 0.05". A price that is not all digits
                    // makes Integer.valueOf throw NumberFormatException.
                    if (!TextUtils.isEmpty(flowerPrice)) {
                        StringBuilder priceString = new StringBuilder(flowerPrice);
                        int length = flowerPrice.length();
                        if (length > 2) {
                            int intValue = Integer.valueOf(flowerPrice.substring(length-2, length));
                            if (intValue>0){
                                priceString.insert(length - 2, ".");
                            }else {
                                priceString.delete(length-2,length);
                            }
                        }else if (length ==2){
                            priceString.insert(0, "0.");
                        }else if (length ==1){
                            priceString.insert(0, "0.0");
                        }
                        priceString.insert(0, "¥ ");
                        flowerPriceTv.setText(priceString.toString());
                    }

                }else if (i == 1) {
                    // Applies the same fallback and cent formatting as the first entry, for the
                    // second entry.
                    coffeeId = TextUtils.isEmpty(thankListData.id) ? coffeeId : thankListData.id;
                    coffeeName = thankListData.thankName;
                    coffeePrice = thankListData.thankPrice;

                    if (!TextUtils.isEmpty(coffeeName)) {
                        coffeeNameTv.setText(coffeeName);
                    }

                    if (!TextUtils.isEmpty(coffeePrice)) {
                        StringBuilder priceString = new StringBuilder(coffeePrice);
                        int length = coffeePrice.length();
                        if (length > 2) {
                            int intValue = Integer.valueOf(coffeePrice.substring(length-2, length));
                            if (intValue>0){
                                priceString.insert(length - 2, ".");
                            }else {
                                priceString.delete(length-2,length);
                            }

                        }else if (coffeePrice.length() ==2){
                            priceString.insert(0, "0.");
                        }else if (coffeePrice.length() ==1){
                            priceString.insert(0, "0.0");
                        }
                        priceString.insert(0, "¥ ");
                        coffeePriceTv.setText(priceString.toString());
                    }

                }else if (i == 2) {
                    // Applies the same fallback and cent formatting again, for the third entry.
                    cakeId = TextUtils.isEmpty(thankListData.id) ? cakeId : thankListData.id;
                    cakeName = thankListData.thankName;
                    cakePrice = thankListData.thankPrice;

                    if (!TextUtils.isEmpty(cakeName)) {
                        cakeNameTv.setText(cakeName);
                    }

                    if (!TextUtils.isEmpty(cakePrice)) {
                        StringBuilder priceString = new StringBuilder(cakePrice);
                        int length = cakePrice.length();
                        if (length > 2) {
                            int intValue = Integer.valueOf(cakePrice.substring(length-2, length));
                            if (intValue>0){
                                priceString.insert(length - 2, ".");
                            }else {
                                priceString.delete(length-2,length);
                            }

                        }else if (cakePrice.length() ==2){
                            priceString.insert(0, "0.");
                        }else if (cakePrice.length() ==1){
                            priceString.insert(0, "0.0");
                        }
                        priceString.insert(0, "¥ ");
                        cakePriceTv.setText(priceString.toString());
                    }
                }

            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                this.finish();
                break;
            // The hint here shows the same praise phrase that createPayOrder uses as the default
            // message when the field is left empty.
            case R.id.thanks_doc_flower_item:
                selectType(1);
                messageEt.setHint("德艺双馨，真好！");
                break;
            case R.id.thanks_doc_coffee_item:
                selectType(2);
                messageEt.setHint("妙手回春，厉害！");
                break;
            case R.id.thanks_doc_cake_item:
                selectType(3);
                messageEt.setHint("医德医风，漂亮！");
                break;
            // Selecting the custom row reopens the entry panel, prefilled with the amount already
            // chosen.
            case R.id.thanks_doc_flay_item:
                selectType(4);
                messageEt.setHint("苍生良医，模子！");
                otherMoneyRl.setVisibility(View.VISIBLE);
                // The label is "¥ " plus the amount, written by the OK handler, so substring(2)
                // strips those two characters. For example, "¥ 12.50" gives "12.50", and the
                // cursor goes to the end.
                String priceText = flayPriceTv.getText().toString().trim();
                if (!TextUtils.isEmpty(priceText)&&!"其他金额".equals(priceText)){
                    if (priceText.startsWith("¥")){
                        String amount = priceText.substring(2, priceText.length());
                        otherMoneyEdit.setText(amount);
                        if (amount.length() > 0) otherMoneyEdit.setSelection(amount.length());
                    }else {
                        otherMoneyEdit.setText("");
                    }

                }else {
                    otherMoneyEdit.setText("");
                }
                showKeyboard(otherMoneyEdit);
                break;
            // Only the icons have click listeners. The icon and text selected states are kept in
            // step so that exactly one method looks active.
            case R.id.thanks_doc_alipay_iv:
                payType = "1";
                alipayIcon.setSelected(true);
                alipayTv.setSelected(true);

                weixinIcon.setSelected(false);
                weixinTv.setSelected(false);
                break;
            case R.id.thanks_doc_alipay_weixin:
                payType = "2";
                alipayIcon.setSelected(false);
                alipayTv.setSelected(false);

                weixinIcon.setSelected(true);
                weixinTv.setSelected(true);
                break;
            // Tapping the panel outside the field closes it and leaves the current amount label
            // unchanged.
            case R.id.thanks_doc_other_money_rl:
                otherMoneyRl.setVisibility(View.GONE);
                hideKeyboard(otherMoneyEdit);
                break;
            // The label is the only place the custom amount is stored, and submit parses it again
            // later.
            case R.id.thanks_doc_other_money_ok:
                String otherMoneyString = otherMoneyEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(otherMoneyString)) {
                    // The amount is converted to cents, rounded to the nearest cent (the filter
                    // allows two decimals, so "0.29" gives 29, not 28). For example, "12.5" gives
                    // 1250 and shows "¥ 12.50", and "12.05" gives 1205, whose cents of 5 are padded
                    // to "05".
                    int otherMoneyCents = (int) Math.round(Double.valueOf(otherMoneyString) * 100);
                    // An amount that rounds to zero cents resets the label to its placeholder,
                    // which submit then treats as no amount.
                    if (otherMoneyCents == 0) {
                        flayPriceTv.setText("其他金额");
                    }else {
                        int cents = otherMoneyCents % 100;
                        if (cents==0){
                            flayPriceTv.setText("¥ " + otherMoneyCents/100);
                        }else {
                            flayPriceTv.setText("¥ " + otherMoneyCents / 100+"."+ (cents<10?"0"+cents:cents));
                        }
                    }

                } else {
                    flayPriceTv.setText("其他金额");
                }
                otherMoneyRl.setVisibility(View.GONE);
                hideKeyboard(otherMoneyEdit);
                break;
            // Preset gifts send their stored id and cent price. The custom amount is always sent
            // as item "4".
            case R.id.thanks_doc_submit_btn:
                if (selectedType == 1) {
                    createPayOrder(flowerId, flowerPrice);
                } else if (selectedType == 2) {
                    createPayOrder(coffeeId, coffeePrice);
                } else if (selectedType == 3) {
                    createPayOrder(cakeId, cakePrice);
                } else if (selectedType == 4) {
                    // Reverses the label format. "¥ 12.50" gives 1250 cents, and createPayOrder
                    // receives ("4", "1250"). The placeholder "其他金额" does not start with "¥", so
                    // priceInt stays 0 and a toast asks for an amount.
                    String priceStr = flayPriceTv.getText().toString().trim();
                    int priceInt = 0;
                    if (!TextUtils.isEmpty(priceStr)&& priceStr.startsWith("¥")){
                        priceInt = (int) Math.round(Double.valueOf(priceStr.substring(2, priceStr.length())) * 100);
                    }
                    if (priceInt > 0) {
                        createPayOrder("4", "" + priceInt);
                    } else {
                        showToast("请输入打赏的金额");
                    }
                }
                break;
            default:
                break;

        }
    }


    /**
     * Each check fails with a toast and sends nothing. The checks run in order: network, item id,
     * doctor id, post id, then WeChat being installed when payType is "2".
     */
    private void createPayOrder(String payItem, String payMoney) {
        if ( !NetworkUtils.isNetworkConnected(this)){
            showToast("请检查网络连接!");
            return;
        }
        if (TextUtils.isEmpty(payItem)){
            showToast("物品的id为空,请重新进入");
            return;
        }
        if (TextUtils.isEmpty(docId)){
            showToast("医生的id为空,请重新进入");
            return;
        }
        if (TextUtils.isEmpty(consultId)){
            showToast("帖子的id为空,请重新进入");
            return;
        }
        if ("2".equals(payType)&&!AppUtils.isWeChatInstalled(this)){
            showToast("请安装微信或者选用其他付款方式");
            return;
        }
        // The wording is chosen by the literal payItem value. Any id other than "1", "2" or "3",
        // including a server id from thankList, gets the fourth wording. Typed text replaces the
        // whole quoted praise.
        String input = messageEt.getText().toString().trim();
        String message = "";
        if(TextUtils.isEmpty(input)){
            if(payItem.equals("1")){
                message = "恭敬地向医生献上一束鲜花 “谢谢您！德艺双馨，真好！”";
            }else if(payItem.equals("2")){
                message = "恭敬地向医生献上一杯咖啡 “谢谢您！妙手回春，厉害！”";
            }else if(payItem.equals("3")){
                message = "恭敬地向医生献上一块蛋糕 “谢谢您！医德医风，漂亮！”";
            }else{
                message = "恭敬地向医生献上一面锦旗 “谢谢您！苍生良医，模子！”";
            }
        }else{
            if(payItem.equals("1")){
                message = "恭敬地向医生献上一束鲜花 “" + input + "”";
            }else if(payItem.equals("2")){
                message = "恭敬地向医生献上一杯咖啡 “" + input + "”";
            }else if(payItem.equals("3")){
                message = "恭敬地向医生献上一块蛋糕 “" + input + "”";
            }else{
                message = "恭敬地向医生献上一面锦旗 “" + input + "”";
            }
        }
        showLoading();
        // Pingpp.createPayment starts the payment flow, and its outcome comes back through
        // onActivityResult under Pingpp.REQUEST_CODE_PAYMENT.
        ApiClient.getInstance(this).createThankOrder(consultId, docId, payItem, message, payMoney, payType, new Callback<CreatePayOrderData>() {
            @Override
            public void onResponse(Call<CreatePayOrderData> call, Response<CreatePayOrderData> response) {
                if (response.isSuccessful()){
                    CreatePayOrderData body = response.body();
                    // An errorCode that parses to 0 means the order exists. Its chargeItem is
                    // expected to be a JSON string, since it is cast to String before being passed
                    // on.
                    if (ParseUtils.parseInt(body.errorCode)==0){
                        payId = body.payId;
                        Object chargeItem = body.chargeItem;
                        String jsonChargeItem = (String) chargeItem;
                        Pingpp.createPayment(ThanksDocActivity.this,jsonChargeItem);
                    }else {
                        String errorMsg = body.errorMsg;
                        showToast(TextUtils.isEmpty(errorMsg) ? "支付失败" : errorMsg);
                    }
                }else {
                    showToast("支付失败");
                }
                hideLoading();
            }

            @Override
            public void onFailure(Call<CreatePayOrderData> call, Throwable t) {
                showToast(NetworkUtils.isNetworkConnected(ThanksDocActivity.this) ? "支付失败" : "网络异常");
                hideLoading();
            }
        });
    }


    /**
     * A RESULT_OK payment triggers a result query that is allowed one timed wait. Any other
     * outcome, or a different request code, goes straight to the manual dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        hideLoading();
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                data.getExtras().getString("pay_result");
                queryPayResult(true);
            } else {
                showUnknownPayDialog();
            }
        }else {
            showUnknownPayDialog();
        }
    }


    /**
     * Asks the user what to do when the outcome is unclear. Its OK button starts the five-second
     * wait dialog, which ends in a query that falls back to this dialog again. Cancel simply
     * closes it, and the tips text opens the call dialog.
     */
    private void showUnknownPayDialog() {
        final View view = View.inflate(this, R.layout.dev_pay_dialog_unknown_layout, null);
        final BaseDialog dialog = new BaseDialog(this, R.style.fullScreenDialogStyle);

        TextView okView = (TextView) view.findViewById(R.id.dev_pay_ok_tv);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWaitDialog();
                dialog.dismiss();
            }
        });

        TextView cancelView = (TextView) view.findViewById(R.id.dev_pay_cancel_tv);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView tipsView = (TextView) view.findViewById(R.id.dev_pay_content_tips);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showCallDialog(ThanksDocActivity.this);
            }
        });
        dialog.setContentView(view);
        dialog.show();

    }


    /**
     * The dialog cannot be closed by the user: outside touches, cancelling and the first back
     * press are all blocked, so only the timer ends it.
     */
    public void showWaitDialog() {

        final BaseDialog dialog = new BaseDialog(this, R.style.fullScreenWhiteDialogStyle);
        View view = View.inflate(this, R.layout.dialog_wait_pay_result_layout, null);
        final RoundProgressBar progressBar = (RoundProgressBar) view.findViewById(R.id.dialog_wait_time_pb);
        dialog.setCanceledOnTouchOutside(false);
        // Returning true consumes a back press whose repeat count is 0. Any other key event is
        // left to the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
        // The TimerTask runs on the Timer's own thread, so each tick moves to the UI thread with
        // runOnUiThread before touching the progress bar or dialog. At tick 100 the timer is
        // cancelled, the dialog is dismissed and the result is queried with retryWait false.
        waitTimer = new Timer();
        waitProgress = 0;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(waitProgress);
                        waitProgress++;
                        if (waitProgress >= 100) {
                            if (waitTimer != null) waitTimer.cancel();
                            dialog.dismiss();
                            queryPayResult(false);
                        }
                    }
                });
            }
        };
        waitTimer.schedule(task, 0, 50);
    }

    /**
     * A pending or failed query with retryWait true shows the wait dialog, whose timer queries
     * again with false. With false it shows the manual dialog. So the first query after a
     * successful payment waits once before the user is asked.
     */
    private void queryPayResult(final boolean retryWait) {
        showLoading();
        ApiClient.getInstance(this).getPayResult(payId, new Callback<GetPayResultFromData>() {
            @Override
            public void onResponse(Call<GetPayResultFromData> call, Response<GetPayResultFromData> response) {
                if (response.isSuccessful()) {
                    GetPayResultFromData body = response.body();
                    if (ParseUtils.parseInt(body.errorCode) == 0) {
                        String payStatus = body.payStatus;
                        // payStatus "1" counts as paid: a stop event is posted and the activity
                        // finishes. payStatus "2" opens DevPayResultActivity instead.
                        if (!TextUtils.isEmpty(payStatus) && "1".equals(payStatus)) {
                            EventPoster eventPoster = new EventPoster();
                            eventPoster.postStop();
                            finish();
                        } else if (!TextUtils.isEmpty(payStatus) && "2".equals(payStatus)) {
                            DevPayResultActivity.start(ThanksDocActivity.this);
                        } else {
                            // With neither payStatus value, orderStatus "1" is treated the same as
                            // a confirmed payment.
                            String orderStatus = body.orderStatus;
                            if (!TextUtils.isEmpty(orderStatus) && "1".equals(orderStatus)) {
                                EventPoster eventPoster = new EventPoster();
                                eventPoster.postStop();
                                finish();
                            } else {
                                // Every other outcome ends up here, as do the error-code,
                                // HTTP-failure and network-failure branches, all of which share
                                // this retry choice.
                                if (retryWait) {
                                    showWaitDialog();
                                } else {
                                    showUnknownPayDialog();
                                }
                            }
                        }

                    } else {
                        if (retryWait) {
                            showWaitDialog();
                        } else {
                            showUnknownPayDialog();
                        }
                    }
                } else {
                    if (retryWait) {
                        showWaitDialog();
                    } else {
                        showUnknownPayDialog();
                    }
                }
                hideLoading();
            }

            @Override
            public void onFailure(Call<GetPayResultFromData> call, Throwable t) {
                showToast(NetworkUtils.isNetworkConnected(ThanksDocActivity.this) ? "获取支付结果失败" : "网络异常");
                if (retryWait) {
                    showWaitDialog();
                } else {
                    showUnknownPayDialog();
                }
                hideLoading();
            }
        });
    }


    /**
     * Sets the selected state on every view of all four rows, so exactly one row appears chosen. A
     * value outside 1 to 4 deselects them all. The custom row has no name view, so only three of
     * its views change.
     */
    private void selectType(int selectType) {
        selectedType = selectType;
        flowerItem.setSelected(selectType == 1);
        flowerIcon.setSelected(selectType == 1);
        flowerNameTv.setSelected(selectType == 1);
        flowerPriceTv.setSelected(selectType == 1);

        coffeeItem.setSelected(selectType == 2);
        coffeeIcon.setSelected(selectType == 2);
        coffeeNameTv.setSelected(selectType == 2);
        coffeePriceTv.setSelected(selectType == 2);

        cakeItem.setSelected(selectType == 3);
        cakeIcon.setSelected(selectType == 3);
        cakeNameTv.setSelected(selectType == 3);
        cakePriceTv.setSelected(selectType == 3);

        flayItem.setSelected(selectType == 4);
        flayIcon.setSelected(selectType == 4);
        flayPriceTv.setSelected(selectType == 4);

    }

}
