/*
 * Holds one block of a note: an id, a timestamp, a location, detail text and its images, plus a
 * free tag and a boolean state that start as null and false; clone gives each copy its own image
 * list.
 */
package com.belvarel.NanshaYinXiang.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseBlock implements Serializable, Cloneable {
	protected String BLOCKID;
	protected long DATE;
	protected String LOCATION;
	protected String DETAILS;
	protected List<BaseImage> IMAGELIST;

	private Object TAG;
	private Boolean State = false;

	public BaseBlock() {
	}

	public String getId() {
		return BLOCKID;
	}

	public void setId(String id) {
		this.BLOCKID = id;
	}

	public long getDate() {
		return DATE;
	}

	public void setDate(long date) {
		this.DATE = date;
	}

	public String getLocation() {
		return LOCATION;
	}

	public void setLocation(String location) {
		this.LOCATION = location;
	}

	public String getDetails() {
		return DETAILS;
	}

	public void setDetails(String details) {
		this.DETAILS = details;
	}

	public List<BaseImage> getImages() {
		return IMAGELIST;
	}

	public void setImages(List<BaseImage> images) {
		this.IMAGELIST = images;
	}

	public Object getTag() {
		return TAG;
	}

	public void setTag(Object tag) {
		TAG = tag;
	}

	public void setState(Boolean state) {
		State = state;
	}

	public Boolean getState() {
		return State;
	}

	@Override
	public Object clone() {

		BaseBlock baseBlock = null;
		try {
			baseBlock = (BaseBlock) super.clone();
			// Copies the list but not the images in it, so adding or removing images on the clone
			// leaves this block untouched while edits to a shared BaseImage show in both; the list
			// must be a non-null ArrayList or this line throws.
			baseBlock.IMAGELIST = (List<BaseImage>) ((ArrayList<BaseImage>) IMAGELIST).clone();
		} catch (CloneNotSupportedException e) {
			baseBlock = null;
		}

		return baseBlock;
	}

}
