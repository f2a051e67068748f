package com.calroria.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.calroria.listener.ConnectionListener;
import com.hyphenate.EMError;
import com.calroria.client.ImClientProvider;

/**
 * Base activity that listens for IM connection events from creation until destruction, and routes
 * disconnects either to exitOnKicked or to onConnectionLost.
 */
public class IMFragmentBaseActivity extends FragmentActivity {
    private ConnectionListener connectionListener = new ConnectionListener() {

        @Override
        public void onConnected() {
            onConnectionEstablished();
        }

        @Override
        public void onDisconnected(int errorCode) {
            // Codes 206 and 207 are treated as being kicked and close the screen; every other code
            // counts as an ordinary connection loss.
            if (errorCode == 207 || errorCode == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                exitOnKicked();
            } else {
                onConnectionLost();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Register for connection events.
        ImClientProvider.getClient().addConnectionListener(connectionListener);
    }

    /**
     * Called when connection established.
     */
    protected void onConnectionEstablished() {
        // do nothing currently
    }

    /**
     * Called when the connection is lost for a reason other than being
     * kicked out (error codes 206 and 207).
     */
    protected void onConnectionLost() {
        // do nothing currently
    }

    /**
     * Called when kicked out (error codes 206 and 207). Default calls finish().
     */
    protected void exitOnKicked() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister for connection events.
        ImClientProvider.getClient().removeConnectionListener(connectionListener);
    }
}
