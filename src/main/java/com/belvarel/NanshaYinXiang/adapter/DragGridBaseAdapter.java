package com.belvarel.NanshaYinXiang.adapter;

/**
 * 需将某Adapter实现此接口来启用拖拽交换功能
 */
public interface DragGridBaseAdapter {
	/**
	 * 重排序项目，用于重排图片
	 * @param oldPosition
	 *            被拖动项目的原始位置
	 * @param newPosition
	 *            被拖动项目的新位置
	 */
	public void reorderItems(int oldPosition, int newPosition);

	/**
	 * 设置哪个项目需要被隐藏,用于拖拽过程中使被拖动项目的原位置不显示图片
	 * @param hidePosition
	 *            必须被隐藏的项目的位置，若要取消隐藏则position为AdapterView.INVALID_POSITION
	 *            ，即小于0
	 */
	public void setHideItem(int hidePosition);
}
