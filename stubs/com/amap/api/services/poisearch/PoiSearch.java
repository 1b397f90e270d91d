/*
 * Small working replacement for AMap's POI search over the stubs/com/amap/api/services/places.txt
 * data file: matches keyword, type and city, keeps places within an optional radius (sorted by
 * distance), and returns one page. Pages count from 0; rCode 0 is success.
 */
package com.amap.api.services.poisearch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.Places;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class PoiSearch {
	/** Result code when the places data cannot be read. */
	private static final int ERROR_NO_DATA = 1;

	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	/**
	 * context is ignored here, while AMap's PoiSearch needs it for its online search.
	 */
	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	/** Searches on a worker thread and calls onPoiSearched on the main thread. */
	public void searchPOIAsyn() {
		final Query q = query;
		final SearchBound b = bound;
		final OnPoiSearchListener l = listener;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				PoiResult found = null;
				try {
					found = search(q, b);
				} catch (IOException e) {
					found = null;
				}
				final PoiResult result = found;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (l != null) {
							l.onPoiSearched(result, result != null ? 0 : ERROR_NO_DATA);
						}
					}
				});
			}
		}).start();
	}

	private static PoiResult search(Query q, SearchBound b) throws IOException {
		ArrayList<PoiItem> matches = new ArrayList<PoiItem>();
		for (String[] row : Places.all()) {
			if (!isEmpty(q.query) && !row[Places.TITLE].contains(q.query)
					&& !row[Places.TYPE_DES].contains(q.query)
					&& !row[Places.ADDRESS].contains(q.query)) {
				continue;
			}
			if (!isEmpty(q.type) && !row[Places.TYPE_CODE].startsWith(q.type)
					&& !row[Places.TYPE_DES].startsWith(q.type)) {
				continue;
			}
			if (!isEmpty(q.city) && !row[Places.CITY_CODE].equals(q.city)
					&& !row[Places.CITY].startsWith(q.city)) {
				continue;
			}
			double lat = Double.parseDouble(row[Places.LAT]);
			double lng = Double.parseDouble(row[Places.LNG]);
			int distance = -1;
			if (b != null) {
				distance = Math.round(AMapUtils.calculateLineDistance(new LatLng(lat, lng),
						new LatLng(b.center.getLatitude(), b.center.getLongitude())));
				if (distance > b.radius) {
					continue;
				}
			}
			matches.add(new PoiItem(row[Places.ID], new LatLonPoint(lat, lng), row[Places.TITLE],
					row[Places.ADDRESS], row[Places.TYPE_DES], row[Places.CITY], distance));
		}
		if (b != null) {
			Collections.sort(matches, new Comparator<PoiItem>() {
				@Override
				public int compare(PoiItem a, PoiItem c) {
					return a.getDistance() - c.getDistance();
				}
			});
		}
		int pageCount = (matches.size() + q.pageSize - 1) / q.pageSize;
		int from = Math.min(q.pageNum * q.pageSize, matches.size());
		int to = Math.min(from + q.pageSize, matches.size());
		List<PoiItem> page = matches.subList(Math.max(from, 0), Math.max(to, 0));
		return new PoiResult(q, new ArrayList<PoiItem>(page), pageCount);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		/**
		 * This stub never calls onPoiItemDetailSearched, since it offers no detail search like
		 * AMap's searchPOIDetailAsyn.
		 */
		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	/** A search request: keyword, type (code prefix or description prefix), city (name or code). */
	public static class Query {
		private final String query;
		private final String type;
		private final String city;
		private int pageSize = 20;
		private int pageNum = 0;

		public Query(String query, String type, String city) {
			this.query = query;
			this.type = type;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		public String getQueryString() {
			return query;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Query)) {
				return false;
			}
			Query other = (Query) o;
			return Objects.equals(query, other.query) && Objects.equals(type, other.type)
					&& Objects.equals(city, other.city) && pageNum == other.pageNum
					&& pageSize == other.pageSize;
		}

		@Override
		public int hashCode() {
			return Objects.hash(query, type, city, pageNum, pageSize);
		}
	}

	/** A circle around a centre point, radius in metres. */
	public static class SearchBound {
		private final LatLonPoint center;
		private final int radius;

		public SearchBound(LatLonPoint center, int radius) {
			this.center = center;
			this.radius = radius;
		}
	}
}
