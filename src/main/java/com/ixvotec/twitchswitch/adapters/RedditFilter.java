/*
 * setFilterList stores the given list itself, not a copy, so addFilter and getFilterList act on
 * the caller's list.
 */
package com.ixvotec.twitchswitch.adapters;

import java.util.ArrayList;

//Holds a list of filter strings
public class RedditFilter {
  private ArrayList<String> list = new ArrayList<String>();

	public void setFilterList(ArrayList<String> filterlist){
	  list = filterlist;
	}
	
	public ArrayList<String> getFilterList(){
	  return list;
	}
	
	
	public void addFilter(String newfilter){
	  list.add(newfilter);
	}
}
