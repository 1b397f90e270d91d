/*
 * Plain holder for one post's detail page. DetailsUtils.analysisDetailsJson fills it through the
 * setters, and callers read it back through the getters. A field whose JSON key was missing or
 * malformed keeps its Java default: null for strings and lists, 0 for ints. Readers must therefore
 * check the lists for null before use. The getters hand back the stored list objects themselves,
 * so changes a caller makes to them show up here too.
 */
package com.alvivio.weitu.detailsutils;

import java.util.ArrayList;

/**
 * 详情页内容
 * @ClassName: DetailsInfo
 */
public class DetailsInfo {
	String contentUserImg;	//发微图用户头像
	/**
	 * Set from the "commentc" key independently of al_PlInfo, so it need not equal that list's
	 * size.
	 */
	int commentCount;	//评论总数
	int contentUserId;	//发微图用户ID
	/**
	 * Set from the "Img" array; an empty array gives an empty list, while a failure on any element
	 * leaves this null.
	 */
	ArrayList<String> al_contentImgPaths;	//发微图里的照片路径
	/**
	 * Set from "dianzhan" only when every entry has both "Img" and an int "dianzhanid"; otherwise
	 * it stays null.
	 */
	ArrayList<DianZhanInfo> al_dianzan;	//点赞信息
	/**
	 * Set from "Comment" only when every entry carries all six comment keys; one bad entry leaves
	 * the whole list null.
	 */
	ArrayList<PlInfo> al_PlInfo;	//评论信息
	int dianzhanCount;	//点赞总数
	String tag;	//微图的标签
	String mediaPath;	//多媒体数据路径
	String mediaData;	//多媒体数据
	String coordinate;	//坐标
	String address;	//地址
	String address_details;	//微图的详细地址信息
	String releaseDate;	//发图时间
	/**
	 * Read from the "flag" key; 0 when that key is absent or not a number.
	 */
	int goodFlag;	//是否点赞
	String contentUserName;	//微图发微图人名字
	String html5Link;	//html5的链接
	int totalPage;	//进行评论分页时的总页数
	public String getContentUserImg() {
		return contentUserImg;
	}
	public void setContentUserImg(String contentUserImg) {
		this.contentUserImg = contentUserImg;
	}
	public int getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	public int getDianzhanCount() {
		return dianzhanCount;
	}
	public void setDianzhanCount(int dianzhanCount) {
		this.dianzhanCount = dianzhanCount;
	}
	public int getContentUserId() {
		return contentUserId;
	}
	public void setContentUserId(int contentUserId) {
		this.contentUserId = contentUserId;
	}
	public String getMediaData() {
		return mediaData;
	}
	public void setMediaData(String mediaData) {
		this.mediaData = mediaData;
	}
	public ArrayList<String> getAl_contentImgPaths() {
		return al_contentImgPaths;
	}
	public void setAl_contentImgPaths(ArrayList<String> al_contentImgPaths) {
		this.al_contentImgPaths = al_contentImgPaths;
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
	public ArrayList<DianZhanInfo> getAl_dianzan() {
		return al_dianzan;
	}
	public void setAl_dianzan(ArrayList<DianZhanInfo> al_dianzan) {
		this.al_dianzan = al_dianzan;
	}
	public String getReleaseDate() {
		return releaseDate;
	}
	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}
	public int getGoodFlag() {
		return goodFlag;
	}
	public void setGoodFlag(int goodFlag) {
		this.goodFlag = goodFlag;
	}
	public String getContentUserName() {
		return contentUserName;
	}
	public void setContentUserName(String contentUserName) {
		this.contentUserName = contentUserName;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public ArrayList<PlInfo> getAl_PlInfo() {
		return al_PlInfo;
	}
	public void setAl_PlInfo(ArrayList<PlInfo> al_PlInfo) {
		this.al_PlInfo = al_PlInfo;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getMediaPath() {
		return mediaPath;
	}
	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}
	public String getCoordinate() {
		return coordinate;
	}
	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}
	public String getHtml5Link() {
		return html5Link;
	}
	public void setHtml5Link(String html5Link) {
		this.html5Link = html5Link;
	}
}
