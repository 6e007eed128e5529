package com.bradavan.mstirling.result;

/**
 * Reply of RollerSkatesService.getDeviceTrack. Nothing reads its content, so only errcode and
 * errmsg are kept.
 */
public class DeviceTrack extends BaseResult {
}
