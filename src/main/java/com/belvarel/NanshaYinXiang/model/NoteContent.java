/*
 * Holds a note's ordered blocks with a sort string and a block count stored as text; all images
 * can be read as one flat list.
 */
package com.belvarel.NanshaYinXiang.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NoteContent implements Serializable {

	protected String BLOCKSORT;
	protected String BLOCKCOUNT;
	protected List<BaseBlock> BLOCKLIST;

	public NoteContent() {
	};

	public void setSort(String sort) {
		BLOCKSORT = sort;
	}

	public void setCount(int count) {
		BLOCKCOUNT = String.valueOf(count);
	}

	public void setBlocks(List<BaseBlock> blocks) {
		BLOCKLIST = blocks;
	}

	public List<BaseImage> getNoteImges() {
		List<BaseImage> imgs = new ArrayList<BaseImage>();
		for (BaseBlock block : BLOCKLIST) {
			imgs.addAll(block.getImages());
		}
		return imgs;
	}

	/**
	 * Maps a block index and an image index within it to the flat list's index: with blocks
	 * holding 2 and 3 images, block 1 image 1 gives 2+1=3.
	 */
	public int getImagePosition(int baseBlockPosition, int imgPosition) {
		int position = 0;
		for (int i = 0; i < baseBlockPosition; i++)
			position += BLOCKLIST.get(i).getImages().size();
		return position + imgPosition;
	}
}
