/*
 * Request body for adding a service with its price and status, plus a list of Sku variants that
 * each have their own price and time.
 */
package com.cyrelor.store.bean;

import java.util.List;

public class AddServerBean {

	public String scateid1;
	public String servername;
	public String skudescription;
	public String manualskuvalues;
	public Long serverprice;
	public String status = "1";
	public List<Sku> serverSkus;

	public static class Sku {
		public String manualskuvalues;
		public String skudescription;
		public Long serverprice;
		public String status = "1";
		public String servertime = "1.0";
		public String sortsku = "0";
		/**
		 * Defaults to "{}", an empty JSON object string.
		 */
		public String attrvalues = "{}";
	}
}
