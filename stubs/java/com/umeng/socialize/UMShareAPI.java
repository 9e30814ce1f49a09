// Stand-in for Umeng share's UMShareAPI (com.umeng.socialize), which is not served. The stand-in
// ShareAction answers at once, so no platform screen's result needs handing on.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
