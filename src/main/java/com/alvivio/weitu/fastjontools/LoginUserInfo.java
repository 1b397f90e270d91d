/*
 * Holds the logged-in user's ids, names, avatar path, profile text, counts, token and contact
 * details through plain getters and setters, with no checks or conversions.
 */
package com.alvivio.weitu.fastjontools;

/**
 * The logged-in user, parsed from the Data of a login reply and copied into the WeiTuApp statics.
 */
public class LoginUserInfo {
	int userId;
	String userName;
	String nicName;
	/**
	 * Prefix it with NetMethod.baseNetAddress, which ends in "/", to get a full URL: for
	 * "img/a.png" that is the base followed by "img/a.png".
	 */
	String userIcon;	// avatar path relative to NetMethod.baseNetAddress
	/**
	 * Stays false when unset, which reads as not male.
	 */
	boolean sex;	// true = male
	/**
	 * Kept as the server's text; no date format is parsed here.
	 */
	String brithDay;
	String personalizedSignature;
	/**
	 * attentionCount and fans are ints, while topicCount, blogs and level below are kept as text
	 * and need parsing before arithmetic.
	 */
	int attentionCount;
	int fans;
	String topicCount;
	String blogs;
	String level;
	/**
	 * Only a string here; how it travels with requests is up to the callers.
	 */
	String token;
	String address;
	String email;
	String qq;
	String telNumber;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNicName() {
		return nicName;
	}

	public void setNicName(String nicName) {
		this.nicName = nicName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public boolean isSex() {
		return sex;
	}

	public void setSex(boolean sex) {
		this.sex = sex;
	}

	public String getBrithDay() {
		return brithDay;
	}

	public void setBrithDay(String brithDay) {
		this.brithDay = brithDay;
	}

	public String getPersonalizedSignature() {
		return personalizedSignature;
	}

	public void setPersonalizedSignature(String personalizedSignature) {
		this.personalizedSignature = personalizedSignature;
	}

	public int getAttentionCount() {
		return attentionCount;
	}

	public void setAttentionCount(int attentionCount) {
		this.attentionCount = attentionCount;
	}

	public int getFans() {
		return fans;
	}

	public void setFans(int fans) {
		this.fans = fans;
	}

	public String getTopicCount() {
		return topicCount;
	}

	public void setTopicCount(String topicCount) {
		this.topicCount = topicCount;
	}

	public String getBlogs() {
		return blogs;
	}

	public void setBlogs(String blogs) {
		this.blogs = blogs;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getTelNumber() {
		return telNumber;
	}

	public void setTelNumber(String telNumber) {
		this.telNumber = telNumber;
	}
}
