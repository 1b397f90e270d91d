/*
 * Holds a post's detail in a second shape next to DetailsInfo, with each field private behind a
 * getter and setter and no logic beyond toString. Several field names match the JSON keys that
 * DetailsUtils reads into DetailsInfo: commentc, dianzhanc, mediaDate, tag, address_details, Img
 * and html. Unset strings and the Img list read as null, and unset ints as 0.
 */
package com.alvivio.weitu.fastjontools;

import java.util.ArrayList;

/**
 * 详情
 * @ClassName: DetailsNewMainInfo
 */
public class DetailsNewMainInfo {
	private int flagAttention;	//关注标志
	private int commentc;	//评论数
	private int dianzhanc;	//点赞数
	private int contentUserId;	//发微图者ID
	private String contentUsername;	//发微图者名字
	private String contentUserImg;	//发微图者头像
	private String coordinate;	//坐标
	private String mediaPath;	//媒体路径
	/**
	 * Spelled mediaDate like the JSON key; DetailsInfo stores that same key's value under
	 * mediaData.
	 */
	private String mediaDate;	//媒体数据
	private String tag;	//标签
	private String address;	//地址
	private String address_details;	//详细地址
	private String releaseDate;	//发布时间
	/**
	 * Kept as a list of path strings, unlike the flat strings used for the other text fields; null
	 * until setImg is called.
	 */
	private ArrayList<String> Img;	//图片存放地址
	/**
	 * Same name as the "html" key that DetailsUtils stores into DetailsInfo.html5Link.
	 */
	private String html;	//h5页面
	public int getFlagAttention() {
		return flagAttention;
	}
	public void setFlagAttention(int flagAttention) {
		this.flagAttention = flagAttention;
	}
	public int getCommentc() {
		return commentc;
	}
	public void setCommentc(int commentc) {
		this.commentc = commentc;
	}
	public int getDianzhanc() {
		return dianzhanc;
	}
	public void setDianzhanc(int dianzhanc) {
		this.dianzhanc = dianzhanc;
	}
	public int getContentUserId() {
		return contentUserId;
	}
	public void setContentUserId(int contentUserId) {
		this.contentUserId = contentUserId;
	}
	public String getContentUsername() {
		return contentUsername;
	}
	public void setContentUsername(String contentUsername) {
		this.contentUsername = contentUsername;
	}
	public String getContentUserImg() {
		return contentUserImg;
	}
	public void setContentUserImg(String contentUserImg) {
		this.contentUserImg = contentUserImg;
	}
	public String getCoordinate() {
		return coordinate;
	}
	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}
	public String getMediaPath() {
		return mediaPath;
	}
	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}
	public String getMediaDate() {
		return mediaDate;
	}
	public void setMediaDate(String mediaDate) {
		this.mediaDate = mediaDate;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAddress_details() {
		return address_details;
	}
	public void setAddress_details(String address_details) {
		this.address_details = address_details;
	}
	public String getReleaseDate() {
		return releaseDate;
	}
	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}
	public ArrayList<String> getImg() {
		return Img;
	}
	public void setImg(ArrayList<String> img) {
		Img = img;
	}
	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}
	/**
	 * Lists every field for logging; Img prints through ArrayList.toString as [a, b], and unset
	 * strings or lists print as null.
	 */
	@Override
	public String toString() {
		return "DetailsNewMainInfo [flagAttention=" + flagAttention
				+ ", commentc=" + commentc + ", dianzhanc=" + dianzhanc
				+ ", contentUserId=" + contentUserId + ", contentUsername="
				+ contentUsername + ", contentUserImg=" + contentUserImg
				+ ", coordinate=" + coordinate + ", mediaPath=" + mediaPath
				+ ", mediaDate=" + mediaDate + ", tag=" + tag + ", address="
				+ address + ", address_details=" + address_details
				+ ", releaseDate=" + releaseDate + ", Img=" + Img + ", html="
				+ html + "]";
	}
}
