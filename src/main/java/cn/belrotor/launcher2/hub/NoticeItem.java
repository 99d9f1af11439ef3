/*
 * Holds one notice's fields as plain strings behind getters and setters. Nothing is checked or
 * converted, so type, read flag and time keep exactly the text they were set to, and each field
 * stays null until its setter is called.
 */
package cn.belrotor.launcher2.hub;

/**
 * One notice, a row of the note table in notes.db: read flag "1" for read, "0" for unread; type
 * "POPUP" for a notice shown as a dialog.
 */
public class NoticeItem {
	private String type;
	/**
	 * NoticeDetailListener passes this id to NoticeManager.markNoticeRead when the details button
	 * is pressed.
	 */
	private String id;
	private String locale;
	private String appPackName;
	private String title;
	private String description;
	/**
	 * NoticeDetailListener parses this into a view intent, so it should hold a complete URI.
	 */
	private String detailsUrl;
	/**
	 * The time is kept as text, and no date parsing happens here.
	 */
	private String updateTime;
	private String iconUrl;
	/**
	 * This is a string rather than a boolean, so a check for read has to compare the text against
	 * "1".
	 */
	private String readFlag;
	private String iconPath;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setAppPackName(String appPackName) {
		this.appPackName = appPackName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDetailsUrl() {
		return detailsUrl;
	}

	public void setDetailsUrl(String detailsUrl) {
		this.detailsUrl = detailsUrl;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(String readFlag) {
		this.readFlag = readFlag;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
}
