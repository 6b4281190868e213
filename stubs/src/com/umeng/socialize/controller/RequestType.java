// Stand-in for the umeng social share SDK: the service kinds.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL, ANALYTICS
}
