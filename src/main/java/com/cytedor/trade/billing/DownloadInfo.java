package com.cytedor.trade.billing;

import com.sdk.http.HttpRequest;

public final class DownloadInfo {

	String name;
	String id;
	String filePath;
	int count;
	int mode;
	HttpRequest task;
	public DownloadInfo() {
		name = "";
		id = "";
		filePath = "";
		count = 0;
		mode = 1;
		task = null;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
}
