package com.bradavan.mstirling.adapter;

/**
 * 点击事件的监听接口
 */
public interface DeleteClickListener {
    /**
     * Reports a delete click for the child at childPosition in the group at groupPosition.
     */
    public void onDeleteClick(int groupPosition, int childPosition);
}
