/*
 * Public fields describing an app version, its remark, its url and whether it is enforced.
 */
package com.cyrelor.store.bean;

public class VersionBean {
	public int versionCode;
	public String versionName;
	public String remark;
	public String url;
	public boolean enforced;
}
