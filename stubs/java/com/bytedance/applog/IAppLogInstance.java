// Stand-in for the analytics SDK's instance type (com.bytedance.applog).
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

public interface IAppLogInstance {
    void init(Context context, InitConfig config);
    void addDataObserver(IDataObserver observer);
    String getDid();
    void setUserUniqueID(String userId);
    void onEventV3(String event, JSONObject params);
}
