/*
 * Helpers that give each test fresh accounts on the in-process chat server and switch the shared
 * client between them.
 */
package com.calroria;

import com.hyphenate.chat.EMClient;
import com.calroria.client.ImClientProvider;
import com.calroria.listener.LoginCallback;

/**
 * Fresh accounts on the in-process chat server, and logging in as one of them.
 */
public class TestAccounts {
    public static String create(String name) throws Exception {
        // The nanoTime suffix keeps names distinct across calls, even for the same name.
        String username = name + System.nanoTime();
        EMClient.getInstance().createAccount(username, "secret");
        return username;
    }

    /**
     * Ends logged in as b, so callers must log in again as needed.
     */
    public static void befriend(String a, String b) throws Exception {
        login(a);
        ImClientProvider.getClient().addContact(b, "hi");
        login(b);
        ImClientProvider.getClient().acceptInvitation(a);
    }

    public static void login(String username) {
        // Logging out first lets login switch accounts; a failed login throws AssertionError from
        // onError.
        ImClientProvider.getClient().logout();
        ImClientProvider.getClient().login(username, "secret", new LoginCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
    }
}
