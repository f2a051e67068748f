/*
 * Splits contacts into index groups keyed by one uppercase letter taken from the pinyin of each
 * contact's first character, with everything else under "#". groupContacts creates groups in
 * first-seen order and keeps members in input order. It then sorts the groups alphabetically with
 * "#" last.
 */
package com.calroria.util;

import android.text.TextUtils;

import com.hyphenate.util.HanziToPinyin;
import com.calroria.model.ExtraData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactIndexGroup {
	public String initial;
	public List<ExtraData> members = new ArrayList<ExtraData>();

	private static class InitialResolver{
		/**
		 * Empty names and names starting with a digit go to "#". Otherwise the first character is
		 * converted to pinyin tokens, and the first letter of the first token's target is
		 * uppercased and used. No token, an empty target, or a result outside A–Z also gives "#".
		 */
		String getInitial(String name) {
			String initial;
			if (TextUtils.isEmpty(name)) {
				initial = "#";
				return initial;
			}

			//if is digit , then return "#"
			char first = name.toLowerCase().charAt(0);
			if (Character.isDigit(first)) {
				initial = "#";
				return initial;
			}

			ArrayList<HanziToPinyin.Token> pinyin = HanziToPinyin.getInstance().get(name.substring(0, 1));
			if(pinyin != null && pinyin.size() > 0 &&  pinyin.get(0).target.length() > 0){
				initial = pinyin.get(0).target.substring(0, 1).toUpperCase();
			}else{
				initial = "#";
			}

			char a = initial.charAt(0);
			if (a < 'A' || a > 'Z') {
				initial = "#";
			}
			return initial;
		}
	}


	public static String getInitial(String name){
		String initial = "#";
		if(!TextUtils.isEmpty(name)){
			InitialResolver resolver = new InitialResolver();
			initial = resolver.getInitial(name);
		}else if(initial.equals("#")){
			if(!TextUtils.isEmpty(name) ){
				InitialResolver resolver = new InitialResolver();
				initial = resolver.getInitial(name);
			}
		}
		return initial;
	}


	public static List<ContactIndexGroup> groupContacts(List<ExtraData> contacts){
		Map<String, ContactIndexGroup> groups = new HashMap<String, ContactIndexGroup>();

		List<ContactIndexGroup> result = new ArrayList<>();
		for(ExtraData c : contacts){
			String initial = getInitial(c.value);

			ContactIndexGroup group = groups.get(initial);
			if(group == null){
				group = new ContactIndexGroup();
				group.initial = initial;
				group.members.add(c);
				groups.put(group.initial, group);
				result.add(group);
			}else{
				group.members.add(c);
			}
		}
		// Example: initials "#", "B", "A" sort to "A", "B", "#". Each initial appears once, so the
		// equal case arises only when a group is compared with itself.
		Collections.sort(result, new Comparator<ContactIndexGroup>() {
			@Override
			public int compare(ContactIndexGroup l, ContactIndexGroup r) {
				if(l.initial.equals(r.initial)){
					return l.initial.compareTo(r.initial);
				}

				if("#".equals(l.initial)){
					return 1;
				}

				if("#".equals(r.initial)){
					return -1;
				}

				return l.initial.compareTo(r.initial);
			}
		});

		return result;
	}
}
