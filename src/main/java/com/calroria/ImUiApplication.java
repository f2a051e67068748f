/*
 * Sets up the app. After the base setup it creates the foreground tracker, then initialises the IM
 * client, and once the SDK reports ready it starts UiManager and installs a public-group search.
 * Each query runs on its own new thread and answers through the responder, so the responder is
 * called off the main thread.
 */
package com.calroria;

import com.solvelio.HybridApplication;
import android.text.TextUtils;

import com.imsdk.SdkInitializer;
import com.calroria.client.ImClientProvider;
import com.calroria.model.GroupSummary;
import com.calroria.ui.UiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImUiApplication extends HybridApplication {
  @Override
  public void onCreate() {
    super.onCreate();
    ForegroundTracker.init(this);

    ImClientProvider.getClient().init(this, new SdkInitializer.InitCallback() {
      @Override
      public void onInitialized() {
        UiManager.getInstance().init(ImUiApplication.this);

        UiManager.getInstance().setSearchCallback(new UiManager.SearchCallback() {
          @Override
          public void search(final String query, final UiManager.SearchResponder responder) {
            new Thread(new Runnable() {
              @Override
              public void run() {
                if (TextUtils.isEmpty(query)) {
                  // no keyword, no search
                  responder.respond(new HashMap<String, GroupSummary>());
                } else {
                  // Pages of 3 are fetched until a page comes back short or 8 matches are held.
                  // One page can push the total past 8: 7 matches followed by a page of 3 matches
                  // gives 10.
                  int limit = 3;
                  int totalLimit = 8;
                  
                  List<GroupSummary> totalSearchResult = new ArrayList<GroupSummary>();
                  List<GroupSummary> perRequestResult = new ArrayList<GroupSummary>();
                  String cursor = null;

                  // page through public groups until a short page arrives or enough matches are found
                  do {
                    perRequestResult.clear();

                    // The returned cursor feeds the next request. If a fetch fails the page list
                    // stays empty, so the size test ends the loop.
                    cursor = ImClientProvider.getClient().fetchPublicGroups(limit, cursor, perRequestResult);
                    for (GroupSummary groupSummary : perRequestResult) {
                      // Matching is a case-sensitive substring test on the group name.
                      if (groupSummary.getGroupName().contains(query)) {
                        totalSearchResult.add(groupSummary);
                      }
                    }
                    
                  } while (perRequestResult.size() >= limit && totalSearchResult.size() < totalLimit);

                  // The map is keyed by group id, so a group seen on two pages appears once.
                  Map<String, GroupSummary> foundGroups = new HashMap<String, GroupSummary>();

                  for (GroupSummary group : totalSearchResult) {
                    foundGroups.put(group.getGroupId(), group);
                  }

                  responder.respond(foundGroups);
                }
              }
            }).start();
          }
        });
      }
    });
  }
}
