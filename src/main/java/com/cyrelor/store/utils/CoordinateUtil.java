package com.cyrelor.store.utils;

/**        
 * 坐标转换       
 */
public class CoordinateUtil {
	/** 百度坐标系 (BD-09) 与 国测局坐标系 (火星坐标系，GCJ-02）的转换算法 将 BD-09 坐标转换成GCJ-02 坐标
	 * @param bd_lat百度纬度
	 * @param bd_lon百度经度
	 * */
	public static double[] bdToGaoDe(double bd_lat, double bd_lon) { 
	    double[] gd_lat_lon = new double[2];
	    // π·3000/180, a scaled constant used only inside the sin/cos correction terms.
	    double x_pi = Math.PI * 3000.0 / 180.0; 
	    // The fixed BD-09 shift of 0.0065 in longitude and 0.006 in latitude is removed before the
	    // polar correction.
	    double x = bd_lon - 0.0065; 
	    double y = bd_lat - 0.006; 
	    double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
	    double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
	    // Element 0 comes from the x (longitude) axis and element 1 from the y (latitude) axis.
	    gd_lat_lon[0] = z * Math.cos(theta);
	    gd_lat_lon[1] = z * Math.sin(theta);
	    return gd_lat_lon;
	}
	/** 
	 * 火星坐标系 (GCJ-02) 与百度坐标系 (BD-09) 的转换算法 * 将 GCJ-02 坐标转换成 BD-09 坐标
	 * @param gd_lat高德纬度
	 * @param gd_lon高德经度
	 * */ 
	public static double[] gaoDeToBaidu(double gd_lat, double gd_lon) { 
		double[] bd_lat_lon = new double[2];
	    double x_pi = Math.PI * 3000.0 / 180.0; 
	    double x = gd_lon, y = gd_lat; 
	    double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi); 
	    double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi); 
	    // The fixed BD-09 shift is added back after the polar correction.
	    bd_lat_lon[0] = z * Math.cos(theta) + 0.0065; 
	    bd_lat_lon[1] = z * Math.sin(theta) + 0.006;
	    return bd_lat_lon;
	}
}
