// Stand-in for the umeng social share SDK: the share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, QZONE, DOUBAN, RENREN, QQ, WEIXIN, WEIXIN_CIRCLE
}
