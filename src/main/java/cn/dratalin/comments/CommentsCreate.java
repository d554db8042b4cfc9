/*
 * Builds a request to post a comment: getURL gives the fixed endpoint and getParams turns the set
 * fields into a form-encoded body. Callers set the token, the video id and the content, plus the
 * captcha pair when one is required, before asking for the parameters.
 */
package cn.dratalin.comments;

import cn.dratalin.RequestPostMessage;
import cn.dratalin.UserInfo;

import java.lang.reflect.Field;
import java.net.URLEncoder;

/**
 * 发表评论（需要登录）
 *
 */
public class CommentsCreate implements RequestPostMessage {

	private String client_id = UserInfo.CLIENT_ID;
	private String access_token;
	private String video_id;
	/**
	 * 评论内容
	 */
	private String content;
	/**
	 * 验证码的key与用户输入的验证码，不需要时为空串
	 */
	private String captcha_key;
	private String captcha_text;

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCaptcha_key(String captcha_key) {
		this.captcha_key = captcha_key;
	}

	public void setCaptcha_text(String captcha_text) {
		this.captcha_text = captcha_text;
	}

	@Override
	public String getURL() {
		return "https://openapi.youku.com/v2/comments/create.json";
	}

	@Override
	public String getParams() {
		// Each non-null field becomes a body parameter named after it. Values are URL encoded as
		// UTF-8, so comment text with "&", "=" or Chinese stays intact.
		Field[] fields = this.getClass().getDeclaredFields();
		StringBuilder sb = new StringBuilder();
		// Every declared field is included, static ones too, so adding any field here adds a body
		// parameter under its name. The order follows getDeclaredFields, which Java does not
		// define.
		for (Field field : fields) {
			field.setAccessible(true);
			try {
				Object value = field.get(this);
				// A field left null, such as an unset captcha, is left out of the body, while an
				// empty string is still sent as name=.
				if (value == null)
					continue;
				sb.append(field.getName() + "=");
				sb.append(URLEncoder.encode(value.toString(), "utf-8") + "&");
			} catch (Exception e) {
				continue;
			}
		}
		// drop the trailing separator
		return sb.substring(0, sb.length() - 1);
	}
}
