package com.bradavan.mstirling.result;

/**
 * get_advertisement_list reply. Nothing reads its content, so only errcode and errmsg are kept.
 */
public class Advertisement extends BaseResult {
}
