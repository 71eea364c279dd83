/*
 * Serializable reminder-message record with pass-through getters and setters. All fields are boxed
 * types or strings, so any of them can be null when unset.
 */
package com.cyrelor.store.bean;

import java.io.Serializable;

/**
 * 提醒消息实体
 */
public class AlertMessage implements Serializable {
	/**
	 * Fixed at 1 so stored serialized copies stay readable as long as field changes remain
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private Long storeid;
	/**
	 * msgtypename is stored separately and is never derived from msgtype inside this class, so the
	 * two can disagree if only one is set.
	 */
	private Integer msgtype;
	/**
	 * detailname is likewise set on its own, independent of detail.
	 */
	private Integer detail;
	private String condition;
	private String content;
	private Integer mobile;
	private Integer cheji;
	/**
	 * hasused and remainder are plain boxed counts with no check here tying them together.
	 */
	private Integer hasused;
	private Integer remainder;
	private String detailname;
	private String msgtypename;

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	public Long getStoreid() {
		return storeid;
	}

	public void setStoreid(Long value) {
		this.storeid = value;
	}

	public Integer getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(Integer value) {
		this.msgtype = value;
	}

	public Integer getDetail() {
		return detail;
	}

	public void setDetail(Integer value) {
		this.detail = value;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String value) {
		this.condition = value;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String value) {
		this.content = value;
	}

	public Integer getMobile() {
		return mobile;
	}

	public void setMobile(Integer value) {
		this.mobile = value;
	}

	public Integer getCheji() {
		return cheji;
	}

	public void setCheji(Integer value) {
		this.cheji = value;
	}

	public Integer getHasused() {
		return hasused;
	}

	public void setHasused(Integer hasused) {
		this.hasused = hasused;
	}

	public Integer getRemainder() {
		return remainder;
	}

	public void setRemainder(Integer remainder) {
		this.remainder = remainder;
	}

	public String getMsgtypename() {
		return msgtypename;
	}

	public void setMsgtypename(String msgtypename) {
		this.msgtypename = msgtypename;
	}

	public String getDetailname() {
		return detailname;
	}

	public void setDetailname(String detailname) {
		this.detailname = detailname;
	}
}
