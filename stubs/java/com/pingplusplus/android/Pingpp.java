// Stand-in for the Ping++ payment SDK's Pingpp (com.pingplusplus.android), which is not served and whose
// payment channels can't be reached here. createPayment opens the stand-in PaymentActivity, which
// answers the caller through onActivityResult the way the SDK does. Billing: it answers unpaid
// ("cancel"); only a test's own setPaid(true) makes it answer "success". Nothing is charged either way.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 241;

    static volatile boolean paid;

    public static void createPayment(Activity activity, String charge) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_CHARGE, charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    /** For tests only: whether the next payments answer paid. */
    public static void setPaid(boolean paid) {
        Pingpp.paid = paid;
    }
}
