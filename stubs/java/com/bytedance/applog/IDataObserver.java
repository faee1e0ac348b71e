// Stand-in for the analytics SDK's observer (com.bytedance.applog): told the device id once it is known.
package com.bytedance.applog;

public interface IDataObserver {
    void onIdLoaded(String did);
}
