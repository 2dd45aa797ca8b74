/*
 * Fetches a push-messaging token on the IntentService worker thread and stores it in preferences
 * as "token_id". The flag "token" is set to true only after the fetch succeeds. An IOException is
 * logged and leaves both preferences as they were, so the flag still shows no token.
 */
package media.photo.editor.tool.videomeganabadale.splashexit.onesignal;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import media.photo.editor.tool.videomeganabadale.R;
import media.photo.editor.tool.videomeganabadale.splashexit.global.Globals;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken(getString(R.string.app_name), "GCM");
            Globals.setPrefString(this, "token_id", token);
            Globals.setPrefBoolean(this, "token", true);
        } catch (IOException e) {
            Log.e("RegistrationIntentService", " " + e);
        }
    }
}
