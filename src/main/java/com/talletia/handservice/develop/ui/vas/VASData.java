package com.talletia.handservice.develop.ui.vas;

/**
 * One value-added service of a device as the query screens list it. Type 1 is the screen
 * service, whose data is a ScreenServiceData; the state is the server's answer code (2 to 6, 8).
 */
public class VASData {
	private Object data;
	private int type;
	private int state;
	private String name;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
