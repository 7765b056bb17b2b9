package com.brarovan.httpsdk.bean;

/**
 * Splash image address and the time it was published.
 */
public class SplashUpdateInfo {
	public String imageUrl;
	public String timeStamp;
}
