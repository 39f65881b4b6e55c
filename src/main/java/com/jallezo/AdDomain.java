/*
 * Plain holder for one banner page's values, filled through setters; only the topic, picture
 * address and target address have getters, so the other values cannot be read from outside the
 * class.
 */
package com.jallezo;

/**
 * One banner page of the home screen, as Main.getBannerAd fills it
 */
public class AdDomain {
	private String id;
	private String date;
	private String title;
	private String topicFrom;
	private String topic;
	private String imgUrl;
	private String targetUrl;
	private boolean isAd;

	public void setId(String id) {
		this.id = id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTopicFrom(String topicFrom) {
		this.topicFrom = topicFrom;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setAd(boolean isAd) {
		this.isAd = isAd;
	}
}
