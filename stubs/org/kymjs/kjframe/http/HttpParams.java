// Small working replacement for KJFrame's HttpParams: the body parameters of a KJHttp post (multipart when
// a file is present), carried as body parameters of the shared xUtils-replacement request params.
package org.kymjs.kjframe.http;

import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

public class HttpParams extends RequestParams {

	public void put(String key, String value) {
		addBodyParameter(key, value);
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (!file.exists()) {
			throw new FileNotFoundException(file.getPath());
		}
		addBodyParameter(key, file);
	}
}
