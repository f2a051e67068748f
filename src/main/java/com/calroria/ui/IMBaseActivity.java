/*
 * Base activity that listens to the IM client's connection state from onCreate until onDestroy and
 * routes each event to an overridable hook. A connect goes to onImConnected; a disconnect goes
 * either to handleKicked, which closes the screen, or to onConnectionLost.
 */
package com.calroria.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.calroria.listener.ConnectionListener;
import com.hyphenate.EMError;
import com.calroria.client.ImClientProvider;

public class IMBaseActivity extends Activity {
    private Activity activity;

    protected Activity getActivity() {
        return activity;
    }

    /**
     * The same listener instance is added in onCreate and removed in onDestroy, so the removal
     * matches the registration.
     */
    private ConnectionListener connectionListener = new ConnectionListener() {

        @Override
        public void onConnected() {
            Log.e("IMConnectionListener", "IMConnectionListener onConnected");
            onImConnected();
        }

        @Override
        public void onDisconnected(int error) {
            Log.e("IMConnectionListener", "IMConnectionListener onDisconnected");
            // disconnect codes 207 and 206 close the screen, any other code is passed on
            if (error == 207 ||
                    error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                handleKicked();
            } else {
                onConnectionLost();
            }

        }
    };

    protected void handleKicked() {
        this.finish();
    }

    /**
     * Empty by default; subclasses override it to react to disconnects that do not close the
     * screen.
     */
    protected void onConnectionLost() {

    }

    protected void onImConnected() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        ImClientProvider.getClient().addConnectionListener(connectionListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImClientProvider.getClient().removeConnectionListener(connectionListener);
    }
}
