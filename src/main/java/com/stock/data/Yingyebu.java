/*
 * Equality and hash depend only on yingyebuId, so instances with the same id match in hash sets
 * and maps whatever their name or pinyin.
 */
package com.stock.data;

public class Yingyebu {


    public String yingyebuName;
    public String yingyebuId;
    public String pinyin;//拼音

    @Override
    public boolean equals(Object o) {
        if(o!=null) {
            if(!(o instanceof Yingyebu)){
                return  false;
            }
            Yingyebu b=(Yingyebu)o;
            return yingyebuId!=null&&b.yingyebuId!=null&&yingyebuId.equals(b.yingyebuId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return yingyebuId==null?0:yingyebuId.hashCode();
    }
}
