/*
 * Data holder with a name mname, a photo string, an int photosize and a vrlink string. The plain
 * getters and setters do no checks, so each field stays null or 0 until set.
 */
package com.example.ypzp.modle;

public class FengGeModle {
	private String mname;
	private String photo;
	private int photosize;
	private String vrlink;

	public String getMname() {
		return mname;
	}

	public void setMname(String mname) {
		this.mname = mname;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public int getPhotosize() {
		return photosize;
	}

	public void setPhotosize(int photosize) {
		this.photosize = photosize;
	}

	public String getVrlink() {
		return vrlink;
	}

	public void setVrlink(String vrlink) {
		this.vrlink = vrlink;
	}
}
