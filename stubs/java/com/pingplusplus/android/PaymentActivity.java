// Stand-in for the Ping++ SDK's payment screen (com.pingplusplus.android.PaymentActivity): it takes the
// charge and answers at once with RESULT_OK and "pay_result": "cancel" (unpaid), or "success" only when
// a test called Pingpp.setPaid(true).
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The charge extra is never read; only Pingpp.paid sets the answer.
        setResult(RESULT_OK, new Intent().putExtra("pay_result", Pingpp.paid ? "success" : "cancel"));
        finish();
    }
}
