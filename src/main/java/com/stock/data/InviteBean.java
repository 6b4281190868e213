/*
 * Serializable result of an invitation query: a success string and error message, an invited
 * count, lists of accepted and not-accepted entries, a reward month and status, and an invite
 * limit. Each field is private and reached through a plain getter and setter. These store and
 * return the reference as given, so a list set here stays shared with the caller.
 */
package com.stock.data;

import java.io.Serializable;
import java.util.List;

public class InviteBean implements Serializable{
	
	 /**
	  * Changing this value makes instances serialized earlier unreadable.
	  */
	 private static final long serialVersionUID = 1L;
	 private String sucess;
	 private String errorMsg;
	 private int invitedHistory;
	 /**
	  * The lists and the limit stay null until their setters run; invitedHistory starts at 0.
	  */
	 private List<AcceptedBean> acceptedList;
	 private List<NotAcceptedBean> notAcceptList;
	 private String rewardMonth;
	 private String rewardStatus;
	 private InviteLimitedBean invitedLimit;
	 
	 public String getSucess() {
		return sucess;
	}
	public void setSucess(String sucess) {
		this.sucess = sucess;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	public int getInvitedHistory() {
		return invitedHistory;
	}
	public void setInvitedHistory(int invitedHistory) {
		this.invitedHistory = invitedHistory;
	}
	public List<AcceptedBean> getAcceptedList() {
		return acceptedList;
	}
	public void setAcceptedList(List<AcceptedBean> acceptedList) {
		this.acceptedList = acceptedList;
	}
	public List<NotAcceptedBean> getNotAcceptList() {
		return notAcceptList;
	}
	public void setNotAcceptList(List<NotAcceptedBean> notAcceptList) {
		this.notAcceptList = notAcceptList;
	}
	public String getRewardMonth() {
		return rewardMonth;
	}
	public void setRewardMonth(String rewardMonth) {
		this.rewardMonth = rewardMonth;
	}
	public String getRewardStatus() {
		return rewardStatus;
	}
	public void setRewardStatus(String rewardStatus) {
		this.rewardStatus = rewardStatus;
	}
	public InviteLimitedBean getInvitedLimit() {
		return invitedLimit;
	}
	public void setInvitedLimit(InviteLimitedBean invitedLimit) {
		this.invitedLimit = invitedLimit;
	}

}
