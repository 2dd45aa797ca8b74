/*
 * Forwards every broadcast it receives to setNetworkdetail on the SplashActivity passed at
 * construction, whatever the intent's action. The registering code decides which broadcasts
 * arrive.
 */
package media.photo.editor.tool.videomeganabadale.splashexit.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import media.photo.editor.tool.videomeganabadale.splashexit.activity.SplashActivity;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private final SplashActivity activity;

    public NetworkChangeReceiver(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.setNetworkdetail();
    }
}
