/*
 * Flat record of eighteen String fields with no behaviour. Every value is text that starts null,
 * so callers parse any numeric or time value themselves.
 */
package com.lormetro.bean;

public class PickingRecordsBean {
    public String id;
    public String type;
    public String title;
    public String remark;
    public String code;
    public String cameraId;
    public String playUrl;
    public String watchAmount;
    public String conUid;
    public String playAmount;
    public String name;
    public String playTime;
    public String orderId;
    public String coverUrl;
    public String status;
    public String bussiness;
    public String createTime;
    public String fileUrl;
}
