/*
 * Pairs a special's id and name with plain accessors; id stays 0 when unset.
 */
package com.alvivio.weitu.fastjontools;

/**
 * The special (topic) a record belongs to.
 */
public class DetailsNewSubjectInfo {
	int id;
	String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
