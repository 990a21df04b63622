package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for JPush's JCommonService (cn.jpush.android.service): the service the app subclasses
 * (JpushService) so the remote push service can reach the app. Nothing binds to it here; it
 * offers no binding.
 */
public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
