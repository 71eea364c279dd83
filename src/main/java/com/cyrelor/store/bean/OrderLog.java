/*
 * Records one operation on an order: when it happened, who did it by id and name, its type, a
 * remark and, through preid, the step before it. Values are private behind plain getters and
 * setters, except logtypename, a public field with no accessors.
 */
package com.cyrelor.store.bean;

/**
 * 订单操作记录
 */
public class OrderLog  {
	/**
	 * Ids are boxed Long, null until set; logtime is a String, so no date parsing happens here.
	 */
	private Long orderid;                          // 订单ID
    private String logtime;                        // 日志时间
    private Long operator;                         // 操作人ID
    private String operatorname;                   // 操作人名称
    private Long preid;                            // 前一步操作ID
    private String logtype;                        // 日志类型
    private String remark;                         // 备注内容
    public String logtypename;
	public void setOrderid(Long value) {
		this.orderid = value;
	}
	
	public Long getOrderid() {
		return this.orderid;
	}
	
	public void setLogtime(String value) {
		this.logtime = value;
	}
	
	public String getLogtime() {
		return this.logtime;
	}
	
	public void setOperator(Long value) {
		this.operator = value;
	}
	
	public Long getOperator() {
		return this.operator;
	}
	
	public void setOperatorname(String value) {
		this.operatorname = value;
	}
	
	public String getOperatorname() {
		return this.operatorname;
	}
	
	public void setPreid(Long value) {
		this.preid = value;
	}
	
	public Long getPreid() {
		return this.preid;
	}
	
	public void setLogtype(String value) {
		this.logtype = value;
	}
	
	public String getLogtype() {
		return this.logtype;
	}
	
	public void setRemark(String value) {
		this.remark = value;
	}
	
	public String getRemark() {
		return this.remark;
	}
}
