package com.bradavan.mstirling.adapter;

/**
 * 点击事件的监听接口
 */
public interface DeleteClickListener {
    /**
     * Reports a delete click for the item at position, with a state value passed through.
     */
    public void onDeleteClick(int position, int state);
}
