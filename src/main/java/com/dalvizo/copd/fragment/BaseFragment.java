/*
 * Acts as the common base for the app's fragments. It keeps the attached Context, loads the first
 * stored UserInfoDbModel row and builds a DbHelper in onCreate. It gives subclasses helpers to
 * look up views in rootView, show toasts, open activities, reset the audio mode and show
 * permission or location prompts. Subclasses inflate rootView themselves before calling findView.
 * The toast, page, audio and dialog helpers all read the context field, so they depend on onAttach
 * having run.
 */
package com.dalvizo.copd.fragment;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvizo.copd.R;
import com.dalvizo.copd.db.DbHelper;
import com.dalvizo.copd.db.UserInfoDbModel;
import com.dalvizo.copd.util.LocationUtils;
import com.dalvizo.copd.view.BaseDialog;
import com.dalvizo.copd.view.LoadingDialog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.litepal.crud.DataSupport;

public class BaseFragment extends Fragment{
    protected Context context;
    protected View rootView;
    protected DbHelper dbHelper;
    /**
     * Read once in onCreate with LitePal's findFirst. It is null when the table has no rows, and
     * no code here refreshes it afterwards.
     */
    protected UserInfoDbModel userInfo;
    /**
     * Created in onCreate with the fullScreenNoTitleStyle theme; it is private, so subclasses
     * cannot reach it.
     */
    private LoadingDialog fullScreenDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onCreate builds the loading dialog and DbHelper from this field, so it is null there
        // unless attach has already run.
        this.context=context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreenDialog=new LoadingDialog(context,R.style.fullScreenNoTitleStyle);
        userInfo=DataSupport.findFirst(UserInfoDbModel.class);
        dbHelper=new DbHelper(context);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The unchecked generic cast lets callers write Button b = findView(id) without a cast. A
     * mismatched target type throws ClassCastException at that assignment, and a null rootView
     * throws NullPointerException.
     */
    protected <T extends View> T findView(int id) {
        return (T)rootView.findViewById(id);
    }

    /**
     * Shared by both toast paths: the first call creates it with makeText, and later calls reuse
     * it with new text and duration, so messages update one Toast instead of creating new ones.
     */
    public Toast toast;

    public void showToast(CharSequence info) {
        showToastWithDuration(info,Toast.LENGTH_SHORT);
    }

    public void showToastRes(int infoRes) {
        showToastResWithDuration(infoRes,Toast.LENGTH_SHORT);
    }

    /**
     * infoRes is a string resource id, given to makeText on first use and to setText(int)
     * afterwards.
     */
    public void showToastResWithDuration(int infoRes, int duration){
        if (toast == null) {
            toast = Toast.makeText(context, infoRes, duration);
            toast.show();
        } else {
            toast.setText(infoRes);
            toast.setDuration(duration);
            toast.show();
        }
    }

    public void showToastWithDuration(CharSequence info, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, info, duration);
            toast.show();
        } else {
            toast.setText(info);
            toast.setDuration(duration);
            toast.show();
        }
    }

    public void openPage(Class<?> cls){
        Intent i=new Intent(context, cls);
        startActivity(i);
    }

    /**
     * 切换Audio模式
     */
    public void resetAudioMode(){
        // Sets the AudioManager mode to MODE_NORMAL; the mode is device-wide, so the change
        // reaches beyond this fragment.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Shows a prompt with the text contentRes. Its button opens this app's page in the system
     * application settings and then dismisses the dialog.
     */
    public void showPermissionDialog(int contentRes) {
        final BaseDialog dialog=new BaseDialog(context,R.style.fullLoadingStyle);
        View view= LayoutInflater.from(context).inflate(R.layout.permission_dialog,null);
        dialog.setContentView(view);
        // The empty listener makes the root clickable, and the root is then disabled, so taps on
        // the layout background outside the button do nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        view.setEnabled(false);
        TextView tv=(TextView)view.findViewById(R.id.mission_finish_content);
        tv.setText(contentRes);
        TextView btn =(TextView) view.findViewById(R.id.mission_finish_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A package:<name> URI selects this app's entry for
                // ACTION_APPLICATION_DETAILS_SETTINGS.
                Uri packageURI = Uri.parse("package:" + context.getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Uses the same layout pattern as showPermissionDialog, with two buttons. OK hands off to
     * LocationUtils.openLocationSettings, and both buttons dismiss the dialog.
     */
    public void showLocationDialog(int content) {
        final BaseDialog dialog = new BaseDialog(context, R.style.fullLoadingStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.open_location_dialog, null);
        dialog.setContentView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        view.setEnabled(false);
        TextView tv = (TextView) view.findViewById(R.id.open_location_content_tips);
        tv.setText(content);
        TextView btnOk = (TextView) view.findViewById(R.id.open_location_ok_btn);
        TextView btnCancel = (TextView) view.findViewById(R.id.open_location_cancel_btn);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationUtils.openLocationSettings(context);
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 判断消息推送的权限是否开启
     */
    public boolean isNotificationEnabled() {
        // AppOpsManager exists only from API 19 (KITKAT), so older versions simply report true.
        // From 19 on, the op code and checkOpNoThrow are reached through reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass = null;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                // OP_POST_NOTIFICATION is a static field, so the argument to get is ignored. The
                // int it yields is the op code, which is checked against this app's uid and
                // package.
                int value = (int) opPostNotificationValue.get(Integer.class);
                // Only MODE_ALLOWED counts as enabled; MODE_IGNORED, MODE_ERRORED and MODE_DEFAULT
                // all give false.
                return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Reached after any of the caught reflection exceptions, which are printed and then
            // reported as disabled.
            return false;
        } else {
            return true;
        }
    }
}
