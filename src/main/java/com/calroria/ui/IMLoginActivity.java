/*
 * Logs in with a username and password typed on screen, saving both to private shared preferences
 * named after this class so the fields are filled in on the next visit. On success the client
 * session is restored, this screen finishes and IMConversationActivity starts; on failure a toast
 * is shown. Both callbacks post their UI work through runOnUiThread.
 */
package com.calroria.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calroria.AppResources;
import com.calroria.listener.LoginCallback;
import com.calroria.client.ImClientProvider;

public class IMLoginActivity extends Activity {
    EditText usernameEdit;
    EditText passwordEdit;
    Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_im_login);
        usernameEdit = (EditText) findViewById(AppResources.id.edUsername);
        passwordEdit = (EditText) findViewById(AppResources.id.edPassword);
        loginButton = (Button) findViewById(AppResources.id.btnLogin);

        // Fields start with the saved values, or stay empty when nothing has been saved yet.
        SharedPreferences sp = getSharedPreferences(IMLoginActivity.class.getSimpleName(), MODE_PRIVATE);
        usernameEdit.setText(sp.getString("edUsername", ""));
        passwordEdit.setText(sp.getString("edPassword", ""));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed values are saved before login is attempted, so they are kept even
                // when the login fails; commit writes them synchronously.
                SharedPreferences sp = getSharedPreferences(IMLoginActivity.class.getSimpleName(), MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("edUsername", usernameEdit.getText().toString().trim());
                editor.putString("edPassword", passwordEdit.getText().toString().trim());
                editor.commit();
                ImClientProvider.getClient().login(usernameEdit.getText().toString().trim(),
                        passwordEdit.getText().toString().trim(), new LoginCallback() {
                            @Override
                            public void onSuccess() {
                                // The session is restored before the conversation screen is
                                // opened.
                                ImClientProvider.getClient().restoreSession();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Finishing first keeps the login screen out of the back
                                        // stack once the conversation screen opens.
                                        finish();
                                        startActivity(new Intent(IMLoginActivity.this, IMConversationActivity.class));
                                    }
                                });
                            }

                            @Override
                            public void onError(String errorMessage) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(IMLoginActivity.this, "登录失败，请检查用户名和密码", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
            }
        });
    }
}
