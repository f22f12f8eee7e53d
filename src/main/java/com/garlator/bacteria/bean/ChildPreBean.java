/*
 * Serializable holder for an id, startDate, bact_name, a list of string rows and two counters.
 */
package com.garlator.bacteria.bean;

import java.io.Serializable;
import java.util.List;

public class ChildPreBean implements Serializable {

	private static final long serialVersionUID = 3015130027460061304L;
	/**
	 * id, startDate, bact_name, count and numPage are public as well as reachable through
	 * accessors; inforList is package-private.
	 */
	public String id;
	public String getId() {
		return id;
	}
	public String getBact_name() {
		return bact_name;
	}
	public void setBact_name(String bact_name) {
		this.bact_name = bact_name;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String startDate;
	public String bact_name;
	/**
	 * Serialization succeeds only if the list instances stored here are themselves serializable.
	 */
	List<List<String>> inforList;
	public List<List<String>> getInforList() {
		return inforList;
	}
	public void setInforList(List<List<String>> inforList) {
		this.inforList = inforList;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getNumPage() {
		return numPage;
	}
	public void setNumPage(int numPage) {
		this.numPage = numPage;
	}

	/**
	 * Both counters read 0 until set.
	 */
	public int count;
	public int numPage;
	
}
