/*
 * Serializable record of a video name and whether it has been downloaded.
 */
package com.calmeto.mops.common;

import java.io.Serializable;

public class VideoBean implements Serializable{
	public String video;//视频名称
	public boolean isDown;//是否下载
}
