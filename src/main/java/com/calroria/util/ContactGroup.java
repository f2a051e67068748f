package com.calroria.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the contact list; a null title shows no header.
 */
public class ContactGroup {
    public String title;

    /**
     * Starts empty, so callers can add members directly.
     */
    public List<ContactItem> members = new ArrayList<ContactItem>();
}
