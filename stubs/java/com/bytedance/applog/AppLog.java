// Stand-in for the analytics SDK (com.bytedance.applog): nothing is sent anywhere. An instance keeps a device id
// (made once and kept in the app's preferences), tells its observers, and keeps the events it is given in memory.
package com.bytedance.applog;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppLog implements IAppLogInstance {
    public final List<String> events = new CopyOnWriteArrayList<>();
    private final List<IDataObserver> observers = new CopyOnWriteArrayList<>();
    private volatile String did;
    private volatile String userId;

    public static IAppLogInstance newInstance() {
        return new AppLog();
    }

    @Override
    public void init(Context context, InitConfig config) {
        SharedPreferences prefs = context.getSharedPreferences("applog_" + config.appId, Context.MODE_PRIVATE);
        String id = prefs.getString("did", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("did", id).apply();
        }
        did = id;
        for (IDataObserver observer : observers) observer.onIdLoaded(id);
    }

    @Override
    public void addDataObserver(IDataObserver observer) {
        observers.add(observer);
        if (did != null) observer.onIdLoaded(did);
    }

    @Override
    public String getDid() { return did; }

    @Override
    public void setUserUniqueID(String userId) { this.userId = userId; }

    @Override
    public void onEventV3(String event, JSONObject params) {
        events.add(event + (params == null ? "" : " " + params));
    }
}
