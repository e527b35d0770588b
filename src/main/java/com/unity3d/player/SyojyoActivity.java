/*
 * Bridges a Unity activity to the Pritatix SDK, relaying SDK results to Unity as messages and
 * forwarding Android lifecycle events to the SDK. initSDK must run first. Until its success
 * callback sets isInitialized, the start, resume, pause, stop, destroy, restart and new-intent
 * calls skip the SDK. Activity and permission results are forwarded regardless. Every login,
 * logout and account-center call shares one callback object, which turns SDK replies into Unity
 * messages.
 */
package com.unity3d.player;

import android.content.Intent;
import android.util.Log;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.IPritaTixCallback;

public class SyojyoActivity extends UnityPlayerActivity {
    /**
     * Set to true only inside the initSDK success callback and never reset, so a failed or pending
     * init leaves lifecycle forwarding off.
     */
    private boolean isInitialized;

    // Unity side receives "<event ordinal>|<payload>" on PritatixSDK.OnMessage
    public static void SendUnityMessage(PritatixSDKEvents event, String data) {
        Log.d("SDK Message", event + "-" + data);
        // The enum's ordinal is the message code, so a Login value "abc" arrives as "1|abc".
        // Reordering PritatixSDKEvents changes what Unity receives.
        UnityPlayer.UnitySendMessage("PritatixSDK", "OnMessage", event.ordinal() + "|" + data);
    }

    /**
     * This one instance goes to initSDK and to every login, logout and account-center call, so all
     * their replies reach Unity through SendUnityMessage.
     */
    private final IPritaTixCallback sdkCallback = new IPritaTixCallback() {

        @Override
        public void loginCallBack(String value) {
            SendUnityMessage(PritatixSDKEvents.Login, value);
        }

        @Override
        public void loginOutCallBack(String value) {
            SendUnityMessage(PritatixSDKEvents.Logout, value);
        }

        @Override
        public void payCallBack(String value) {

        }

        @Override
        public void quitCallBack(String value) {
            // A quit reply is reported to Unity under the CallBack event code, 3.
            SendUnityMessage(PritatixSDKEvents.CallBack, value);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        onWindowFocusChanged(true);
        if (isInitialized) {
            PritatixSDK.getInstance().onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isInitialized) {
            PritatixSDK.getInstance().onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isInitialized) {
            PritatixSDK.getInstance().onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isInitialized) {
            PritatixSDK.getInstance().onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isInitialized) {
            PritatixSDK.getInstance().onDestroy();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (isInitialized) {
            PritatixSDK.getInstance().onRestart();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (isInitialized) {
            PritatixSDK.getInstance().onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unlike the lifecycle methods, this is forwarded even before initialization succeeds.
        PritatixSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PritatixSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void initSDK() {
        // On success, Unity receives "0|success".
        PritatixSDK.initSDK(this, sdkCallback, result -> {
            isInitialized = true;
            Log.d("SDK", "Leting SDK init success");
            SendUnityMessage(PritatixSDKEvents.Initialized, "success");
        });
    }

    public void login() {
        Log.d("SDK", "Leting SDK login...");
        // Posts the SDK call to the UI thread, so it runs there whichever thread invokes login.
        this.runOnUiThread(()->PritatixSDK.getInstance().login(sdkCallback));
    }

    public void QQLogin() {
        this.runOnUiThread(()->PritatixSDK.getInstance().qqLogin(sdkCallback));
    }

    public void wxLogin() {
        this.runOnUiThread(()->PritatixSDK.getInstance().wxLogin(sdkCallback));
    }

    public void logout() {
        this.runOnUiThread(()->PritatixSDK.getInstance().logout(sdkCallback));
    }

    public void accountCenter() {
        this.runOnUiThread(()->PritatixSDK.getInstance().accountCenter(sdkCallback));
    }

    public void eventReport(String eventName, String param1, String param2) {
        this.runOnUiThread(()->PritatixSDK.getInstance().eventReport(eventName,param1,param2));
    }

    /**
     * Declaration order fixes the codes Unity receives, Initialized=0 through CallBack=3, so new
     * entries belong at the end.
     */
    private enum PritatixSDKEvents {
        Initialized,
        Login,
        Logout,
        CallBack,
    }
}
