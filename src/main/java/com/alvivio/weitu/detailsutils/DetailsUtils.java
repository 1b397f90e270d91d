/*
 * Turns detail-page JSON text into a DetailsInfo by reading each top-level key in its own try
 * block and passing the value to the matching setter. A missing or mistyped key is logged and
 * skipped, so only its own field stays at the default while the rest still load. The three list
 * keys are read as text, parsed again as JSON arrays and built into lists, which are stored only
 * after the whole array succeeds. Text that is not a JSON object is logged and yields an object
 * with nothing set.
 */
package com.alvivio.weitu.detailsutils;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析详情页信息
 * @ClassName: DetailsUtils
 */
public class DetailsUtils {
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	/**
	 * 解析详情页的json数据，缺失或格式错误的字段会被跳过
	 * @Title: analysisDetailsJson
	 * @param strJson 详情页json
	 * @return DetailsInfo
	 */
	public static DetailsInfo analysisDetailsJson(String strJson){
		// Created before parsing so that even unparseable input returns an instance, with every
		// field at its default.
		DetailsInfo detailsInfo = new DetailsInfo();
		try {
			// The only statement outside the inner blocks that can throw JSONException; on failure
			// control jumps to the outer catch before any field is set.
			JSONObject jo = new JSONObject(strJson);
			String contentUserImg,mediaData,contentImgs,address,address_details,dianzhans,releaseDate,contentUserName,strComment,tag,mediaPath,coordinate,html5Link;
			int totalPage,dianzhanCount,contentUserId,goodFlag,commentCount;
			ArrayList<String> al_contentImgPaths;
			ArrayList<DianZhanInfo> al_dianzanInfos;
			ArrayList<PlInfo> al_PlInfo;
			// Catching Exception rather than only JSONException keeps any error while reading this
			// key from stopping the keys after it.
			try {
				contentUserImg = jo.getString("userImg");
				detailsInfo.setContentUserImg(contentUserImg);
			} catch (Exception e) {
				Log.e("进入到catch", "contentUserImg");
			}
			try {
				// getInt accepts a number or a numeric string, so "totalPage": "3" gives 3; a
				// non-numeric value leaves the field at 0.
				totalPage = jo.getInt("totalPage");
				detailsInfo.setTotalPage(totalPage);
			} catch (Exception e) {
				Log.e("进入到catch", "totalPage");
			}
			try {
				// Several JSON keys differ from the field names (dianzhanc, mediaDate, flag,
				// commentc, html), so renaming a field does not change which key is read.
				dianzhanCount = jo.getInt("dianzhanc");
				detailsInfo.setDianzhanCount(dianzhanCount);
			} catch (Exception e) {
				Log.e("进入到catch", "dianzhanCount");
			}
			try {
				contentUserId = jo.getInt("userId");
				detailsInfo.setContentUserId(contentUserId);
			} catch (Exception e) {
				Log.e("进入到catch", "contentUserId");
			}
			try {
				mediaData = jo.getString("mediaDate");
				detailsInfo.setMediaData(mediaData);
			} catch (Exception e) {
				Log.e("进入到catch", "mediaDate");
			}
			try {
				contentImgs = jo.getString("Img");
				// The value is read as text and parsed again as an array; an empty array stores an
				// empty list, and a failure on any element stores nothing.
				JSONArray ja = new JSONArray(contentImgs);
				al_contentImgPaths = new ArrayList<String>();
				for (int i = 0; i < ja.length(); i++) {
					al_contentImgPaths.add(ja.getString(i));
				}
				detailsInfo.setAl_contentImgPaths(al_contentImgPaths);
			} catch (Exception e) {
				Log.e("进入到catch", "contentImgs");
			}
			try {
				address = jo.getString("address");
				detailsInfo.setAddress(address);
			} catch (Exception e) {
				Log.e("进入到catch", "address");
			}
			try {
				address_details = jo.getString("address_details");
				detailsInfo.setAddress_details(address_details);
			} catch (Exception e) {
				Log.e("进入到catch", "address_details");
			}
			try {
				dianzhans = jo.getString("dianzhan");
				al_dianzanInfos = new ArrayList<DianZhanInfo>();
				JSONArray ja_dianzans = new JSONArray(dianzhans);
				for (int i = 0; i < ja_dianzans.length(); i++) {
					DianZhanInfo dianZhanInfo = new DianZhanInfo();
					// getJSONObject throws unless entry i is an object, and a missing "Img" or
					// "dianzhanid" also throws; either way the partly built list is dropped.
					// Example: three entries where the second lacks "dianzhanid" leave al_dianzan
					// null, not holding one item.
					JSONObject jo_dianzan = ja_dianzans.getJSONObject(i);
					dianZhanInfo.setImgPath(jo_dianzan.getString("Img"));
					dianZhanInfo.setUserId(jo_dianzan.getInt("dianzhanid"));
					al_dianzanInfos.add(dianZhanInfo);
				}
				detailsInfo.setAl_dianzan(al_dianzanInfos);
			} catch (Exception e) {
				Log.e("进入到catch", "dianzhans");
			}
			try {
				releaseDate = jo.getString("releaseDate");
				detailsInfo.setReleaseDate(releaseDate);
			} catch (Exception e) {
				Log.e("进入到catch", "releaseDate");
			}
			try {
				goodFlag = jo.getInt("flag");
				detailsInfo.setGoodFlag(goodFlag);
			} catch (Exception e) {
				Log.e("进入到catch", "goodFlag");
			}
			try {
				contentUserName = jo.getString("username");
				detailsInfo.setContentUserName(contentUserName);
			} catch (Exception e) {
				Log.e("进入到catch", "contentUserName");
			}
			try {
				commentCount = jo.getInt("commentc");
				detailsInfo.setCommentCount(commentCount);
			} catch (Exception e) {
				Log.e("进入到catch", "commentCount");
			}
			try {
				strComment = jo.getString("Comment");
				JSONArray ja_comment = new JSONArray(strComment);
				al_PlInfo = new ArrayList<PlInfo>();
				for (int i = 0; i < ja_comment.length(); i++) {
					// These "username" and "userId" keys belong to each comment object and are
					// separate from the top-level keys of the same names read above.
					JSONObject jo_comment = ja_comment.getJSONObject(i);
					PlInfo plInfo = new PlInfo();
					plInfo.setPlcontent(jo_comment.getString("plcontent"));
					plInfo.setPlDate(jo_comment.getString("date"));
					plInfo.setPlId(jo_comment.getInt("commentid"));
					plInfo.setPlUserImg(jo_comment.getString("userImg"));
					plInfo.setPlUserName(jo_comment.getString("username"));
					plInfo.setPlUserId(jo_comment.getInt("userId"));
					al_PlInfo.add(plInfo);
				}
				// Runs only after the loop finishes, so a failure in entry k also discards entries
				// 0 to k-1 that were already built.
				detailsInfo.setAl_PlInfo(al_PlInfo);
			} catch (Exception e) {
				Log.e("进入到catch", "strComment");
			}
			try {
				tag = jo.getString("tag");
				detailsInfo.setTag(tag);
			} catch (Exception e) {
				Log.e("进入到catch", "tag");
			}
			try {
				mediaPath = jo.getString("mediaPath");
				detailsInfo.setMediaPath(mediaPath);
			} catch (Exception e) {
				Log.e("进入到catch", "mediaPath");
			}
			try {
				coordinate = jo.getString("coordinate");
				detailsInfo.setCoordinate(coordinate);
			} catch (Exception e) {
				Log.e("进入到catch", "coordinate");
			}
			try {
				html5Link = jo.getString("html");
				detailsInfo.setHtml5Link(html5Link);
			} catch (Exception e) {
				Log.e("进入到catch", "html5Link");
			}
		} catch (JSONException e) {
			// The caller gets the same all-default object it would get from a JSON object lacking
			// every key, so the two cases look alike.
			Log.e("进入到catch", "-----------------");
		}
		return detailsInfo;
	}
}
