package com.calroria.util;

import com.calroria.ui.UiManager;

public class ContactSearchService {
	/**
	 * Forwards to the search callback registered on UiManager. When none is set, the call is dropped
	 * and the responder is never invoked.
	 */
	public static void dispatchCallback(String word, UiManager.SearchResponder responder){
		if(UiManager.getInstance().getSearchCallback() != null){
			UiManager.getInstance().getSearchCallback().search(word, responder);
		}
		
	}

    /**
     * Same rule as dispatchCallback: without a registered user searcher, the callback is never
     * called.
     */
    public static void searchUsers(String keyword, String pageToken, UiManager.UserSearchCallback callback, int page){
        if(UiManager.getInstance().getUserSearcher() != null){
            UiManager.getInstance().getUserSearcher().dispatch(keyword, pageToken, callback, page);
        }
    }
}
