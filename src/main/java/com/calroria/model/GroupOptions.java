/*
 * Subclass of the SDK's group options that adds nothing and only gives the type a model-package
 * name.
 */
package com.calroria.model;

import com.hyphenate.chat.EMGroupManager;

public class GroupOptions extends EMGroupManager.EMGroupOptions{
    public GroupOptions(){
        super();
    }
}
