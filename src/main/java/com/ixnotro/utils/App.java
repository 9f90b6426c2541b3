/*
 * Plain bean for one promoted app: the setters fill it, and AppsListAdapter reads getName,
 * getSlogan and getImageUrl for its rows.
 */
package com.ixnotro.utils;

/** One promoted app, as the server's profileData lists it. */
public class App {
	private int id;
	private String iconUrl;
	private String packageName;
	private String slogan;
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * getImageUrl and getName read iconUrl and title, whose setters are setIconUrl and setTitle.
	 */
	public String getImageUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getSlogan() {
		return slogan;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public String getName() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
