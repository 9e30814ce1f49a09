/*
 * Keeps the app identifier and a client description for the process. The app id is loaded lazily
 * from the "app_id" preference; if none is stored, a random UUID is created and saved there, so it
 * survives restarts. The client string joins the model (first 50 characters), system version and
 * app version name with "|". The constructor fills both values at once, and ApiRequestBuilder
 * reads them through the shared instance.
 */
package com.dalvizo.copd.api2;

import android.content.Context;
import android.text.TextUtils;

import com.dalvizo.copd.util.AppInfoUtil;
import com.dalvizo.copd.util.PrefsUtil;

import java.util.UUID;

public class AppIdentity{
    private String appId = "";
    private Context context;
    private String clientInfo = "";
    public static AppIdentity instance;
    /**
     * The first caller's context is stored as given and kept for the life of the instance.
     */
    public static AppIdentity getInstance(Context mContext){
        if(instance == null){
            instance = new AppIdentity(mContext);
        }
        return instance;
    }
    public AppIdentity(Context mContext) {
        this.context=mContext;
        // context must be assigned before this call, since getAppId and the version-name lookup
        // both read it.
        buildClientInfo(this.context);
    }

    private void buildClientInfo(Context mContext) {
        appId=getAppId();
        String Model=AppInfoUtil.getModel();
        String Version=AppInfoUtil.getSystemVersion();
        String version_name=AppInfoUtil.getVersionName(mContext);
        if(Model.length()>50){
            Model=Model.substring(0,50);
        }
        clientInfo  = Model+"|"+Version+"|"+version_name;
    }

    public String getAppId() {
        // Inside this block a local appId shadows the field. The assignment to this.appId is what
        // caches the value, and the return after the block reads the field.
        if(TextUtils.isEmpty(appId)){
            String appId= PrefsUtil.getString(context,"app_id","");
            if(TextUtils.isEmpty(appId)){
                appId = UUID.randomUUID().toString();
                PrefsUtil.putValue(context,"app_id",appId);
            }
            this.appId = appId;

        }
        return appId;

    }

    /**
     * Changes only the in-memory value; the stored preference stays as it was. An empty value
     * makes the next getAppId load the id again.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getClientInfo() {
        if(TextUtils.isEmpty(clientInfo)){
            String Model=AppInfoUtil.getModel();
            String Version=AppInfoUtil.getSystemVersion();
            String version_name=AppInfoUtil.getVersionName(context);
            if(Model.length()>50){
                Model=Model.substring(0,50);
            }
            clientInfo = Model+"|"+Version+"|"+version_name;
        }
        return clientInfo;
    }
}
