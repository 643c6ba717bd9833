/*
 * Serializable user record whose getters fall back on the optional weixin_info when local fields
 * are empty. Nickname, gender and avatar URL each check for weixin_info first and then prefer
 * local data. The avatar URL is built from HEADER_IMAGE_URL_STR with type, id modulo 10 and id,
 * followed by an update_time query.
 */
package com.belvarel.NanshaYinXiang.model;

import com.belvarel.NanshaYinXiang.finals.UrlFinals;

import java.io.Serializable;

/**
 * 用户基类
 *
 */
public class UserModel implements Serializable {
	protected String name = "";
	protected String type = "mbs";
	protected String mobile = "";
	protected String email = "";
	protected String nick = "";
	protected int age;

	/**
	 * Stored as "male" or "fema"; setGender writes these values, and getGender treats anything
	 * other than "male" as false.
	 */
	protected String sex = "fema";
	protected int id; // 用户的uid
	protected int score; // 用户等级
	protected String avatar; // 头像是否存在

	protected long update_time;// 头像更新时间
	private Boolean status;
	
	protected WeixinUserModel weixin_info;

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	
	public void setPhone(String teleno) {
		this.mobile = teleno;
	}

	public String getPhone() {
		return mobile;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return this.email;
	}

	public void setNick(String nickname) {
		this.nick = nickname;
	}

	public String getNick() {
		// With weixin_info set, a null or empty nick falls back to the weixin nickname; in every
		// other case nick is returned as it is.
		return (this.weixin_info != null) ? (((this.nick == null || this.nick.equals(""))) ? this.weixin_info.getNickName() : this.nick) : this.nick;

	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getAge() {
		return this.age;
	}
	
	public Boolean getGender() {
		// With weixin_info set and sex null or empty, the gender comes from weixin_info; otherwise
		// it is true only when sex equals "male".
		return (this.weixin_info != null) ? ((this.sex == null || this.sex.equals(""))) ? this.weixin_info.getGender() : Boolean.valueOf(this.sex.equals(
				"male")) : Boolean.valueOf(this.sex.equals("male"));
	}

	public void setGender(Boolean sex) {
		this.sex = (sex ? "male" : "fema");
	}

	public String getSex() {
		return sex;
	}

	public int getLevel() {
		return score;
	}

	/**
	 * 头像url 用于图片访问
	 */
	public String getUrl() {
		// Uses the server path when there is no weixin_info or when avatar is "y", and otherwise
		// uses the weixin header URL if it is non-empty; for example, id 123 fills in 3 and 123,
		// followed by "?r=" and update_time.
		return (this.weixin_info != null) ? (getAvatar() ? String
				.format(UrlFinals.HEADER_IMAGE_URL_STR, this.type, id % 10,
						id)
				+ "?r=" + update_time
				: ((this.weixin_info.getHeaderUrl() != null && !this.weixin_info.getHeaderUrl().equals("")) ? this.weixin_info.getHeaderUrl() : String
				.format(UrlFinals.HEADER_IMAGE_URL_STR, this.type, id % 10,
						id)
				+ "?r=" + update_time)): String
				.format(UrlFinals.HEADER_IMAGE_URL_STR, this.type, id % 10,
						id)
				+ "?r=" + update_time;
	}

	public void setUrl(int uid) {
		this.id = uid;
	}

	public int getUrlId() {
		return this.id;
	}

	public void setStatus(Boolean stauts) {
		this.status = stauts;
	}

	public Boolean getStatus() {
		return status;
	}
	
	public Boolean getAvatar(){
		// True only for "y"; null, empty or any other value gives false.
		return (this.avatar !=null &&!avatar.equals("")) ? (this.avatar.equals("y")?true:false ):false;
	}
	
	public long getUpdateDate(){
		return this.update_time;
	}
	
	public WeixinUserModel getWeinxinInfo() {
		return this.weixin_info;
	}
	
	public void setWeinxinInfo(WeixinUserModel weinxinInfo) {
		this.weixin_info = weinxinInfo;
	}
}
