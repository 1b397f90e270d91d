/*
 * Helper of the AMap stand-ins (not an AMap class): loads the small places data file places.txt
 * next to this class, which the POI search replacement searches and the location stand-in uses
 * to name the city of a fix. Read from the classpath, or from stubs/ under the working directory.
 */
package com.amap.api.services;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

public final class Places {
	// Columns of a line: id|title|type description|type code|city|city code|lat|lng|address
	public static final int ID = 0, TITLE = 1, TYPE_DES = 2, TYPE_CODE = 3, CITY = 4,
			CITY_CODE = 5, LAT = 6, LNG = 7, ADDRESS = 8;

	private static List<String[]> rows;

	private Places() {
	}

	/** All places in file order; throws IOException when the data file cannot be read. */
	public static synchronized List<String[]> all() throws IOException {
		if (rows == null) {
			InputStream in = Places.class.getResourceAsStream("places.txt");
			if (in == null) {
				in = new FileInputStream(new File(System.getProperty("user.dir"),
						"stubs/com/amap/api/services/places.txt"));
			}
			List<String[]> list = new ArrayList<String[]>();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.trim().length() > 0 && !line.startsWith("#")) {
						list.add(line.split("\\|", -1));
					}
				}
			} finally {
				reader.close();
			}
			rows = list;
		}
		return rows;
	}

	/** The place nearest to the point, or null when there is none or the file cannot be read. */
	public static String[] nearest(double lat, double lng) {
		String[] best = null;
		float bestDistance = Float.MAX_VALUE;
		try {
			for (String[] row : all()) {
				float d = AMapUtils.calculateLineDistance(new LatLng(lat, lng),
						new LatLng(Double.parseDouble(row[LAT]), Double.parseDouble(row[LNG])));
				if (d < bestDistance) {
					bestDistance = d;
					best = row;
				}
			}
		} catch (IOException e) {
			return null;
		}
		return best;
	}
}
