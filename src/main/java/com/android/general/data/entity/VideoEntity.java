/*
 * Plain record of one video file, read and written through public fields.
 */
package com.android.general.data.entity;

public class VideoEntity {
    public int ID;
    public int size; // 文件的大小
    public int duration; // 视频的播放长度
    public String filePath; // 视频的文件地址
    public String title; // 视频的标题
}
