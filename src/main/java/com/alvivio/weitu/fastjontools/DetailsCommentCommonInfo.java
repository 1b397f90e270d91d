/*
 * Groups a list of DetailsCommentCommentInfo entries, a list of DetailsCommentGoodInfo entries and
 * an int count, with getters and setters only. The count is stored apart from both lists, so it
 * need not match either list's size; unset lists read as null.
 */
package com.alvivio.weitu.fastjontools;

import java.util.ArrayList;

/**
 * 评论和点赞都获取
 * @ClassName: DetailsCommentCommonInfo
 */
public class DetailsCommentCommonInfo {
	private ArrayList<DetailsCommentCommentInfo> Comment;	//评论
	private int count;	//总数
	private ArrayList<DetailsCommentGoodInfo> dianzhan;	//点赞
	
	public ArrayList<DetailsCommentCommentInfo> getComment() {
		return Comment;
	}

	public void setComment(ArrayList<DetailsCommentCommentInfo> comment) {
		Comment = comment;
	}

	public ArrayList<DetailsCommentGoodInfo> getDianzhan() {
		return dianzhan;
	}

	public void setDianzhan(ArrayList<DetailsCommentGoodInfo> dianzhan) {
		this.dianzhan = dianzhan;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
