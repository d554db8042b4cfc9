/*
 * Performs blocking HTTP GET and POST calls with 10-second connect and read timeouts and returns
 * the response body decoded in the given charset. For any status other than 200, both methods read
 * the error stream instead, so the caller still receives the server's error body, which SearchUtil
 * then parses as JSON. Every exception is printed and swallowed, leaving the empty starting value
 * as the result.
 */
package cn.dratalin.task;

import android.util.Base64;

import cn.dratalin.RequestPostMessage;
import cn.dratalin.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP连接类
 * 
 */
public class HttpConnectionUtil {

	public static final String TAG = HttpConnectionUtil.class.getSimpleName();

	/**
	 * 按照GET方式请求获取数据
	 * 
	 * @param pageURL
	 *            链接地址
	 * @param encoding
	 *            编码
	 * @return 返回链接内容
	 */
	public static String getWebContent(String pageURL, String encoding) {
		// Returned as is when any step throws.
		String html = "";
		try {
			URL url = new URL(pageURL);// URL对象
			HttpURLConnection uc = (HttpURLConnection) url.openConnection();// 打开链接
			uc.setConnectTimeout(10 * 1000);
			uc.setReadTimeout(10 * 1000);
			// getResponseCode sends the request and waits for the reply; a 2xx code other than 200
			// also takes the error-stream branch.
			if (uc.getResponseCode() != 200) {
				// 出错
				InputStream error = uc.getErrorStream();
				// 将InputStream 转为byte数组
				byte[] buf = new byte[1024];
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int num = -1;
				// Copies in 1024-byte chunks until read returns no more bytes.
				while ((num = error.read(buf)) > 0) {
					bos.write(buf, 0, num);
				}
				error.close();
				// All bytes are decoded together, so a multi-byte character split across two
				// chunks still decodes correctly.
				html = new String(bos.toByteArray(), 0, bos.size(), encoding);
				Logger.d("\u83b7\u53d6\u5230\u7684\u63a5\u53e3\u9519\u8bef\u6570\u636e\uff1a" + html);
			} else {
				InputStream is = uc.getInputStream();// 打开输入流
				// 将InputStream 转为byte数组
				byte[] buf = new byte[1024];
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int num = -1;
				while ((num = is.read(buf)) > 0) {
					bos.write(buf, 0, num);
				}
				is.close();
				html = new String(bos.toByteArray(), 0, bos.size(), encoding);
				Logger.d("\u83b7\u53d6\u5230\u7684\u63a5\u53e3\u6570\u636e\uff1a" + html);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return html;// 返回网页内容
	}

	/**
	 * 按照POST方式请求获取数据
	 * 
	 * @param message
	 *            请求信息（地址与参数）
	 * @param encoding
	 *            编码
	 * @return 返回链接内容
	 */
	public static String getWebContentForPost(RequestPostMessage message,
			String encoding) {
		String html = "";
		try {
			// 请求地址
			URL urlC = new URL(message.getURL());
			// 请求配置
			HttpURLConnection conn = (HttpURLConnection) urlC.openConnection();
			// Output has to be enabled before getOutputStream is called, and the timeouts and
			// headers must be set before writing the body sends the request.
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			// HTTP Basic credentials: client id and secret are joined by a colon and
			// Base64-encoded, and NO_WRAP keeps the header value on one line.
			conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(
					(UserInfo.CLIENT_ID + ":" + UserInfo.CLIENT_SECRET).getBytes(), Base64.NO_WRAP));
			conn.setRequestProperty("content-type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			byte[] buf = new byte[1024];
			// The param string is taken as already form-encoded; getBytes uses the platform
			// default charset, which is UTF-8 on Android.
			byte[] bytes = message.getParams().getBytes(); // 将参数转为二进制流
			// 将数据写入身体
			OutputStream os = conn.getOutputStream();
			os.write(bytes);
			os.flush();
			os.close();
			int responseCode = conn.getResponseCode();
			Logger.d(responseCode + "");
			if (responseCode == 200) {
				InputStream inStream = conn.getInputStream();// 打开输入流
				// 将InputStream 转为byte数组
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int num = -1;
				while ((num = inStream.read(buf)) > 0) {
					bos.write(buf, 0, num);
				}
				inStream.close();
				html = new String(bos.toByteArray(), 0, bos.size(), encoding);
				Logger.d("\u83b7\u53d6\u5230\u7684\u63a5\u53e3\u6570\u636e\uff1a" + html);
			} else {
				// 读取错误流
				InputStream errorStream = conn.getErrorStream();// 打开错误输入流
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int num = -1;
				while ((num = errorStream.read(buf)) > 0) {
					bos.write(buf, 0, num);
				}
				errorStream.close();
				html = new String(bos.toByteArray(), 0, bos.size(), encoding);
				Logger.d("\u83b7\u53d6\u5230\u7684\u63a5\u53e3\u9519\u8bef\u6570\u636e\uff1a" + html);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return html;// 返回网页内容
	}
}
