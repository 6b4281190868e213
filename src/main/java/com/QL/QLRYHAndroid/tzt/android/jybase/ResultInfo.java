/*
 * Holds one result: status 0, empty message and detail, and value "0" until a caller fills them
 * in.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

class ResultInfo {
    public int    status;
    public String message;
    public String detail;
    public String value;
    
    public ResultInfo() {
    	status  = 0;
    	message = "";
    	detail  = "";
    	value   = "0";
    }
}
