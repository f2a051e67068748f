/*
 * Launcher screen that sends the user on. It stores any notification-click data from the launching
 * intent, then opens the conversation list when a session can be restored and the login screen
 * otherwise.
 */
package com.calroria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.calroria.client.ImClientProvider;
import com.calroria.ui.IMConversationActivity;
import com.calroria.ui.IMLoginActivity;
import com.calroria.util.ChatHelper;

public class MainActivity extends Activity {
  TextView textView;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(AppResources.layout.activity_main);
    
    

    textView = (TextView)findViewById(AppResources.id.textview);
    // The data is written only when the launching intent carries this extra; it is stored before
    // either target screen is started.
    if (getIntent().hasExtra("notifyClickData")) {
      ChatHelper.saveLastNotifyClick(this, getIntent().getStringExtra("notifyClickData"));
    }

    // When restoreSession returns true it has already loaded groups and conversations into memory,
    // so the conversation screen starts after that load.
    if (ImClientProvider.getClient().restoreSession()) {
      startActivity(new Intent(this, IMConversationActivity.class));
    } else {
      startActivity(new Intent(this, IMLoginActivity.class));
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(AppResources.menu.main, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar item clicks here.
    int id = item.getItemId();

    //noinspection SimplifiableIfStatement
    if (id == AppResources.id.action_settings) {
      // The settings item is consumed without any action.
      return true;
    }

    return super.onOptionsItemSelected(item);
  }
}
