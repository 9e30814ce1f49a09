/*
 * Starts activities from a stored Context, either plainly or with an int enter type attached under
 * the extra_enter_type key.
 */
package com.dalvizo.copd.helper;

import android.content.Context;
import android.content.Intent;

/**
 * 用来处理Activity之间的跳转
 * */
public class ActivityNavigator {

    public static int defaultInterval = 300;
    private Context context;

    public ActivityNavigator(Context context) {
        this.context = context;
    }

    public void handleType(int type){
        switch (type){
                default:
                    break;
        }
    }

    public void navigateTo(Class<?> activity){
        Intent intent = new Intent(context,activity);
        context.startActivity(intent);
    }

    public void navigateWithType(int type,Class<?> activity){
        switch (type){
            // Only types 0 through 3 launch the activity with the type under extra_enter_type; any
            // other value, e.g. 5, falls to default and starts nothing.
            case 0:
            case 1:
            case 2:
            case 3:
                Intent intent = new Intent(context, activity);
                intent.putExtra("extra_enter_type",type);
                context.startActivity(intent);
                break;

            default:
                break;
        }
    }
}
