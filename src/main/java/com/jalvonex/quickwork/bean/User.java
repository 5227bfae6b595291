/*
 * Immutable holder of one row of the user table: the three fields are set only by the constructor,
 * and any of them may be null.
 */
package com.jalvonex.quickwork.bean;

/**
 * The logged-in user: id, grade (inclass) and good-at subject.
 */
public class User {
	private String userId;
	private String inclass;
	private String goodat;

	public User(String userId, String inclass, String goodat) {
		this.userId = userId;
		this.inclass = inclass;
		this.goodat = goodat;
	}

	public String getUserId() {
		return userId;
	}

	public String getInclass() {
		return inclass;
	}

	public String getGoodat() {
		return goodat;
	}
}
