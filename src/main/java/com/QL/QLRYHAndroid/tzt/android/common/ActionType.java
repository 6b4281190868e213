/*
 * Plain constants with no fields, constructors or methods; each is only a tag, and its meaning
 * lives in the code that receives it. The constants are mostly grouped by prefix (TAction,
 * TConnect, TRefresh), and they share one type so that a single parameter can carry any of them.
 */
package com.QL.QLRYHAndroid.tzt.android.common;

/** Actions, dialog results, connection states and refresh kinds passed between the screens, the dialogs and the links. */
public enum ActionType {
	TActionNone, TActionDo, TRequestAction, TInitAllInfo,
	TActionDlgOk, TActionDlgNo, TActionDlgCancel, TActionDlgInfo,
	TActionUserStockAdd, TActionUserStockDel, TActionUserStockClear, TActionRecentClear,
	TActionConnNoConn, TACtionNoConnect, TActionConnOutTime, TActionLogOut, TActionLoginOk, TActionDelAccount,
	TActionUpdateURL, TActionTrade, TActionStockBuySell, TActionBUYSALE, TActionWITHDRAW,
	TActionJJRGFUND, TActionJJREDEEMFUND, TActionJJAPPLYFUND, TActionJJFHTypeChange, TActionJJINZHUCEACCOUNTEx,
	TActionJJINQUIRETrans, TActionJJSANBANBuy, TActionJJSANBANSell, TACtionQLZJGJ,
	TSystemLogin,
	TConnectNone, TConnectCancel, TConnectOpen, TConnectConn, TConnectFail, TConnectReconn, TConnectExit,
	TRefreshNone, TRefreshTopbutton, TRefreshToast, TRefreshDealResult, TRefreshMsg, TRefreshDateDialog, TRefreshProgress,
	;
}
