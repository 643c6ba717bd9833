/*
 * Describes one image by id, size, caption text and URL, where getUrl picks between a stored URL
 * and one built from the id.
 */
package com.belvarel.NanshaYinXiang.model;

import com.belvarel.NanshaYinXiang.finals.UrlFinals;

import java.io.Serializable;

public class BaseImage implements Serializable, Cloneable {
	private int id;
	protected String IMAGEURL;
	protected String TEXT;
	private Boolean loadWay = false;// true网址加载 false 用本公司约定加载
	private int IMAGEWIDTH;
	private int IMAGEHEIGHT;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setWidth(int width) {
		this.IMAGEWIDTH = width;
	}

	public int getWidth() {
		return IMAGEWIDTH;
	}

	public void setHeight(int height) {
		this.IMAGEHEIGHT = height;
	}

	public int getHeight() {
		return IMAGEHEIGHT;
	}

	public String getUrl() {
		// When loadWay is false the stored URL is ignored and the id fills the format twice, first
		// as its last decimal digit: id 1234 gives arguments 4 and 1234, and a negative id gives a
		// negative remainder.
		return loadWay?IMAGEURL:String.format(UrlFinals.IMAGE_URL_STR,id%10, id );
	}

	public void setUrl(String url) {
		this.IMAGEURL = url;
	}

	public String getText() {
		return TEXT;
	}

	public void setText(String text) {
		TEXT = text;
	}

	@Override
	public Object clone() {
		Object result = null;
		try {
			result = super.clone();
		} catch (CloneNotSupportedException e) {

		}

		return result;
	}

	public void setLoadWay(Boolean loadway) {
		loadWay = loadway;
	}

	public Boolean getLoadWay() {
		return loadWay;
	}

}
