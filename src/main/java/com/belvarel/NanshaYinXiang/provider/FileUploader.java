/*
 * Uploads an image as a multipart/form-data POST on a new thread and reports progress and the
 * result to one listener. A file is first decoded at a reduced size near reqWidth x reqHeight.
 * That bitmap, or one passed in directly, is then compressed to JPEG in memory by post, which
 * writes the form fields, the image part and the closing boundary. All callbacks arrive on the
 * worker thread. The listener and the required size are shared singleton state, so settings made
 * for one upload also apply to any upload running at the same time.
 */
package com.belvarel.NanshaYinXiang.provider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传：在后台线程把图片以 multipart/form-data 上传
 */
public class FileUploader {

	/** 上传成功 */
	public static final int UPLOAD_SUCCESS_CODE = 1;
	/** 文件不存在 */
	public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	/** 服务器出错 */
	public static final int UPLOAD_SERVER_ERROR_CODE = 3;

	/**
	 * Applies separately to the connect and the read.
	 */
	private static final int TIMEOUT = 20 * 1000;

	public interface OnUploadProcessListener {
		/**
		 * responseCode 1 is success, with the response body as message; obj is the uploaded
		 * size as a Point for a file.
		 */
		void onUploadDone(int responseCode, String message, Object obj);

		void onUploadProcess(int uploadSize);

		void initUpload(int fileSize);
	}

	private static FileUploader sInstance;
	private OnUploadProcessListener mListener;
	/**
	 * Defaults are 640 x 1136. A file is halved only while both of its sides stay at or above
	 * these.
	 */
	private int reqWidth = 640;
	private int reqHeight = 1136;

	public static FileUploader getInstance() {
		if (sInstance == null) {
			sInstance = new FileUploader();
		}
		return sInstance;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener listener) {
		mListener = listener;
	}

	public void setReqWidth(int width) {
		reqWidth = width;
	}

	public void setReqHeight(int height) {
		reqHeight = height;
	}

	/**
	 * Uploads the image at filePath, scaled down to fit reqWidth x reqHeight.
	 */
	public void uploadFile(final String filePath, final String fileKey, final String url,
			final Map<String, String> params, final String session) {
		new Thread() {
			@Override
			public void run() {
				// A null path and a missing file are both reported as UPLOAD_FILE_NOT_EXISTS_CODE.
				if (filePath == null || !new File(filePath).exists()) {
					done(UPLOAD_FILE_NOT_EXISTS_CODE, "file not exists", null);
					return;
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath, options);
				options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
				options.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
				// A file that exists but cannot be decoded reuses the not-exists code, with a
				// different message.
				if (bitmap == null) {
					done(UPLOAD_FILE_NOT_EXISTS_CODE, "file not an image", null);
					return;
				}
				// The decoded size travels to onUploadDone, but only on success.
				post(bitmap, fileKey, url, params, session,
						new Point(bitmap.getWidth(), bitmap.getHeight()));
			}
		}.start();
	}

	public void uploadFile(final Bitmap bmp, final String fileKey, final String url,
			final Map<String, String> params, final String session) {
		new Thread() {
			@Override
			public void run() {
				// No size is kept for a bitmap passed in directly, so obj is null even on success.
				post(bmp, fileKey, url, params, session, null);
			}
		}.start();
	}

	private int sampleSize(int width, int height) {
		int sample = 1;
		// Example: a 3264x2448 photo with 640x1136 required gives 2, because 1632>=640 and
		// 1224>=1136. It stops there because 2448/4=612 is below 1136, so the upload is 1632x1224.
		while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight)
			sample *= 2;
		return sample;
	}

	private void post(Bitmap bitmap, String fileKey, String url, Map<String, String> params,
			String session, Point size) {
		try {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			// Quality 90. The whole JPEG is held in memory, so initUpload can report the exact
			// byte count before sending.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			byte[] data = jpeg.toByteArray();
			if (mListener != null)
				mListener.initUpload(data.length);

			// A random UUID boundary is very unlikely to occur inside the image bytes.
			String boundary = UUID.randomUUID().toString();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// The session string is sent unchanged as the Cookie header, and only when it is
			// non-empty.
			if (session != null && session.length() > 0)
				conn.setRequestProperty("Cookie", session);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Each parameter becomes its own part. Keys and values are written as given.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			// The file part uses fileKey both as the field name and, with ".jpg" appended, as the
			// file name.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileKey
					+ "\"; filename=\"" + fileKey + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n")
					.getBytes("UTF-8"));
			out.write(data);
			// The closing boundary ends with "--" to mark the last part.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();
			// Progress is reported once, with the full size, after the whole body is written.
			// There are no intermediate updates.
			if (mListener != null)
				mListener.onUploadProcess(data.length);

			int status = conn.getResponseCode();
			// Any 2xx status counts as success. The response body is read as UTF-8 and passed on
			// as the message.
			if (status / 100 == 2) {
				String body = new String(HttpProvider.readAll(conn.getInputStream()), "UTF-8");
				done(UPLOAD_SUCCESS_CODE, body, size);
			} else {
				done(UPLOAD_SERVER_ERROR_CODE, "HTTP " + status, null);
			}
			conn.disconnect();
		} catch (Exception e) {
			// Any failure, such as a timeout or a connection error, is reported as
			// UPLOAD_SERVER_ERROR_CODE with the exception's text.
			done(UPLOAD_SERVER_ERROR_CODE, e.toString(), null);
		}
	}

	/**
	 * When no listener is set, results are dropped without notice.
	 */
	private void done(int code, String message, Object obj) {
		if (mListener != null)
			mListener.onUploadDone(code, message, obj);
	}
}
