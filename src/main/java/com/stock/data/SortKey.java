/*
 * Wraps one sortKey string as a value type: equality and hash use only that string, a null key
 * equals no SortKey, and a null key hashes to 0.
 */
package com.stock.data;

public class SortKey {

	public String sortKey;
	
	@Override
	public boolean equals(Object o) {
		boolean ret=false;
		if(o==null){
			return ret;
		}
		if(!( o instanceof SortKey ) ){
			return ret;
		}
		SortKey s = (SortKey)o;
		if( this.sortKey!=null && s.sortKey!=null && this.sortKey.equals(s.sortKey) ){
			ret=true;
		}
		return ret;
	}
	
	@Override
	public int hashCode() {
		return sortKey==null ? 0 : sortKey.hashCode();
	}
	
}
