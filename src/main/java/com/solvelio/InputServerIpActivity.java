/*
 * Edits four text fields, one per part of a dotted server address, stored in the server_ip private
 * preferences under edIp0 to edIp3. onCreate fills each field with its stored value or a built-in
 * default for that field. The button saves all four texts as typed, sets RESULT_OK and closes;
 * leaving by back stores nothing and sends no OK result.
 */
package com.solvelio;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class InputServerIpActivity extends Activity {
    protected EditText ipInput0,ipInput1,ipInput2,ipInput3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_input_server_ip);
        ipInput0 = (EditText)findViewById(AppResources.IdRes.edIp0);
        ipInput1 = (EditText)findViewById(AppResources.IdRes.edIp1);
        ipInput2 = (EditText)findViewById(AppResources.IdRes.edIp2);
        ipInput3 = (EditText)findViewById(AppResources.IdRes.edIp3);
        SharedPreferences serverIpPrefs = getSharedPreferences("server_ip", MODE_PRIVATE);
        // Each field falls back to its own default until a value has been saved.
        ipInput0.setText(serverIpPrefs.getString("edIp0","192"));
        ipInput1.setText(serverIpPrefs.getString("edIp1","168"));
        ipInput2.setText(serverIpPrefs.getString("edIp2","1"));
        ipInput3.setText(serverIpPrefs.getString("edIp3","151"));

        findViewById(AppResources.IdRes.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is stored as entered, with no conversion to numbers; commit writes
                // synchronously, so the values are saved before the result is set.
                getSharedPreferences("server_ip", MODE_PRIVATE).edit().putString("edIp0", ipInput0.getText().toString())
                        .putString("edIp1", ipInput1.getText().toString()).putString("edIp2", ipInput2.getText().toString())
                        .putString("edIp3", ipInput3.getText().toString()).commit();
                setResult(RESULT_OK);
                finish();
            }
        });
    }


}
