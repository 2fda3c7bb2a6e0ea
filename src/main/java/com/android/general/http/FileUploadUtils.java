/*
 * Sends one local file plus optional text fields as a multipart/form-data POST and returns the
 * server's reply, read as UTF-8 through HttpUtils.read. It returns null for any status other than
 * 200. Each text field goes first as its own part, then the file in a part named fileField, then
 * the closing boundary. The connection is disconnected in finally, whether the method returns or
 * throws; exceptions from opening, writing or reading reach the caller.
 */
package com.android.general.http;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Uploads one file with text fields as multipart/form-data and returns the response body.
 */
public class FileUploadUtils {
	/**
	 * Fixed once, when the class loads, so every upload in the process uses the same boundary; it
	 * must not occur inside a field value or the file, or the server would split the body there.
	 */
	private static final String BOUNDARY = "----yiqiwan" + System.currentTimeMillis();
	private static final String LINE_END = "\r\n";

	public static String uploadFile(String actionUrl, String filePath, Map<String, String> params) throws Exception {
		File file = new File(filePath);
		HttpURLConnection conn = (HttpURLConnection) new URL(actionUrl).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					out.write(("--" + BOUNDARY + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END
							+ entry.getValue() + LINE_END).getBytes("UTF-8"));
				}
			}
			// The blank line made by the two LINE_ENDs separates the part header from the file
			// bytes that follow; the content type is always octet-stream, whatever the file is.
			out.write(("--" + BOUNDARY + LINE_END
					+ "Content-Disposition: form-data; name=\"fileField\"; filename=\"" + file.getName() + "\"" + LINE_END
					+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			// Streams the file in 4096-byte chunks rather than loading it whole; read returns -1
			// at the end of the file.
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The CRLF ends the file bytes, and the boundary with a trailing "--" closes the whole
			// body.
			out.write((LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return HttpUtils.read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}
}
