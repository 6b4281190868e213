/*
 * Dispatches numbered request codes to screens and actions. postMessage hands each code, payload
 * and extra straight to handleDelayedMessage. That method clears the shared display type for most
 * codes, works out whether a login is present, and may divert the request through several login
 * gates. It then picks a case that launches an activity through ActivityLauncher, updates
 * displayState or StockListStore, or finishes activities from the top of the stack. Diverted
 * requests are packed into a Message2 for startYlsLogin, which either opens the 3201 login screen
 * with them or replays them into handleDelayedMessage. Codes 3597/3598 go to
 * handleScrollRightOrLeft and 3599 to handleReturnBackDisplay; both read displayState.displayType,
 * which the dispatcher leaves in place for them, and post follow-up codes back into the
 * dispatcher.
 */
package com.QL.QLRYHAndroid.tzt.android.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

import com.QL.QLRYHAndroid.tzt.NotifyConfig;
import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityBase;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityPrice;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityQueryStock;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityReportTable;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityTech;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityTechHor;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityTrend;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityTztHqBase;
import com.QL.QLRYHAndroid.tzt.android.chart.Message2;
import com.QL.QLRYHAndroid.tzt.android.chart.SecurityInfo;
import com.QL.QLRYHAndroid.tzt.android.chart.ChartController;
import com.QL.QLRYHAndroid.tzt.android.chart.StockListStore;
import com.QL.QLRYHAndroid.tzt.android.jybase.AppState;
import com.QL.QLRYHAndroid.tzt.android.jybase.HqHelper;
import com.QL.QLRYHAndroid.tzt.android.jybase.TztJyRzrqActivityJyLogin;
import com.QL.QLRYHAndroid.tzt.android.jybase.tztActivityInfoContent;
import com.QL.QLRYHAndroid.tzt.android.jybase.tztActivityInfoList;
import com.QL.QLRYHAndroid.tzt.android.jybase.tztActivityjylogin;
import com.QL.QLRYHAndroid.tzt.android.protocol.DisplayType;
import com.QL.QLRYHAndroid.tzt.android.protocol.ExtendedInfo;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;

/**
 * Every member is static, so all callers share one displayState and one pendingMessage. Calls
 * nest: handlers post codes such as 3400 back into the dispatcher, and startYlsLogin replays
 * requests. One request may therefore run several dispatches before it returns, and each nested
 * dispatch clears the display type again unless its code is exempt.
 */
public class MessageDispatcher {
    /**
     * Shared display controller. handleDelayedMessage resets its displayType to TDisNone for most
     * codes, and the return-back and scroll handlers read that type. Its requestCode, which the
     * show calls may set, chooses the screen opened by 3418, 3419 and 3460.
     */
    public static DisplayController displayState = new DisplayController();
    /**
     * Holds a request packed as a Message2. In this class only the createPage group of trade codes
     * writes it, and that group replaces it only when it already holds a message.
     */
    public static Message2 pendingMessage = null;

    /**
     * Handles the return-back request 3599. The top screen's wait dialog is closed before anything else.
     * The remaining stack is then unwound so the screen for the target display type is on top. Any
     * other request code is simply forwarded to postMessage after the dismissal.
     */
    public static void handleReturnBackDisplay(int requestCode, Object payload, int extra) {
        Logger.log("OnMsgReturnBackDisplay", "");
        popTopActivity();
        if (requestCode == 3599) {
            // returnTo starts as TDisNone. If the display state already reports TDisNone, nothing
            // is unwound. That is the normal state right after any code that handleDelayedMessage
            // resets, unless the case that ran set a new type through displayState.
            DisplayType returnTo = DisplayType.TDisNone;
            if (displayState.isDisplayType(returnTo)) {
                return;
            }
            boolean isCurrentDisplay = false;
            // Only a DisplayType payload names a target. For any other payload returnTo stays
            // TDisNone. The check above has just shown that the state is not TDisNone, so the
            // condition below fails and the method returns after the dialog has closed.
            if (payload instanceof DisplayType) {
                returnTo = (DisplayType) payload;
                Logger.log("OnRequestHor", "OnMsgReturnBackDisplay:" + returnTo.ordinal() + ":" + displayState.displayType.ordinal());
            }
            // Report targets are never unwound here. The rest runs only when the state reports
            // that it shows returnTo and has a page for it. currentRequestCode is that page's
            // code, and each stage below compares it with the top screen's activityKind to tell
            // whether the target is already on top.
            if (returnTo != DisplayType.TDisReport && displayState.isDisplayType(returnTo) && displayState.getPageFor(returnTo) != null) {
                int currentRequestCode = displayState.getRequestCode();
                Activity curAct = ActivityLauncher.getInstance().getTopActivity();
                if (curAct == null) {
                    return;
                }
                // currentAct is -1 for any screen that is not a tztActivityTztHqBase, so such a
                // screen never matches currentRequestCode unless that code is itself -1.
                int currentAct;
                if (curAct instanceof tztActivityTztHqBase) {
                    currentAct = ((tztActivityTztHqBase) curAct).activityKind;
                } else {
                    currentAct = -1;
                }
                // isCurrentDisplay becomes false in one case only: the target is TDisRecentBlk or
                // TDisUserStock, the top is a tztActivityReportTable, and its kind differs from
                // the stored code. Then 3400 is posted with extra 0. When that code reaches its
                // switch case it only turns return mode off, and on the way it clears
                // displayState.displayType.
                if (returnTo != DisplayType.TDisRecentBlk && returnTo != DisplayType.TDisUserStock
                        || !curAct.getClass().equals(tztActivityReportTable.class) || currentRequestCode == currentAct) {
                    isCurrentDisplay = true;
                } else {
                    postMessage(3400, Integer.valueOf(0), 0);
                }
                // A query-stock screen on top is closed unless it already shows the stored code.
                // The top is then read again, because every later stage tests the class of the
                // current top.
                if (isCurrentDisplay && curAct.getClass().equals(tztActivityQueryStock.class)) {
                    if (currentRequestCode == currentAct) {
                        return;
                    }
                    Logger.log("TZTUIBaseVCMsg", "需要增加判断是不是自选股添加");
                    ActivityLauncher.finishTop();
                    curAct = ActivityLauncher.getInstance().getTopActivity();
                    if (curAct == null) {
                        return;
                    }
                    if (curAct instanceof tztActivityTztHqBase) {
                        currentAct = ((tztActivityTztHqBase) curAct).activityKind;
                    } else {
                        currentAct = -1;
                    }
                }
                // This condition means the target is not TDisDetail and the top is a
                // tztActivityPrice. If that price screen already holds the stored code, the method
                // stops. Otherwise every consecutive price screen is finished, so a stack of
                // Trend, Price, Price ends with Trend on top. An empty stack ends the method.
                if (!(returnTo == DisplayType.TDisDetail || !curAct.getClass().equals(tztActivityPrice.class))) {
                    if (currentRequestCode == currentAct) {
                        return;
                    }
                    ActivityLauncher.finishTop();
                    while (true) {
                        curAct = ActivityLauncher.getInstance().getTopActivity();
                        if (curAct == null) {
                            return;
                        }
                        if (!curAct.getClass().equals(tztActivityPrice.class)) {
                            break;
                        }
                        ActivityLauncher.finishTop();
                    }
                    curAct = ActivityLauncher.getInstance().getTopActivity();
                    if (curAct == null) {
                        return;
                    }
                    // currentAct is only refreshed when the new top is a tztActivityTztHqBase;
                    // otherwise it keeps its earlier value until the full recomputation further
                    // down.
                    if (curAct instanceof tztActivityTztHqBase) {
                        currentAct = ((tztActivityTztHqBase) curAct).activityKind;
                    }
                }
                // Same shape for information screens. When the target is not TDisDetail and an
                // info list or info content screen is on top, all consecutive screens of those two
                // classes are finished, and currentAct is taken from the first other screen.
                if (!(returnTo == DisplayType.TDisDetail || !(curAct.getClass().equals(tztActivityInfoList.class)
                        || curAct.getClass().equals(tztActivityInfoContent.class)))) {
                    ActivityLauncher.finishTop();
                    while (true) {
                        curAct = ActivityLauncher.getInstance().getTopActivity();
                        if (curAct == null) {
                            return;
                        }
                        if (!curAct.getClass().equals(tztActivityInfoList.class)
                                && !curAct.getClass().equals(tztActivityInfoContent.class)) {
                            if (curAct != null) {
                                if (curAct instanceof tztActivityTztHqBase) {
                                    currentAct = ((tztActivityTztHqBase) curAct).activityKind;
                                }
                                break;
                            }
                            return;
                        }
                        ActivityLauncher.finishTop();
                    }
                }
                // One more screen is finished, once and not in a loop, when the top shows a
                // different chart view from the target. That means a Tech or InfoList screen for a
                // Trend target, a Trend or InfoList screen for a KLine target, or a Trend or Tech
                // screen for a NewPrice target.
                if (returnTo == DisplayType.TDisTrend
                        && (curAct.getClass().equals(tztActivityTech.class) || curAct.getClass().equals(tztActivityInfoList.class))) {
                    ActivityLauncher.finishTop();
                } else if (returnTo == DisplayType.TDisKLine
                        && (curAct.getClass().equals(tztActivityTrend.class) || curAct.getClass().equals(tztActivityInfoList.class))) {
                    ActivityLauncher.finishTop();
                } else if (returnTo == DisplayType.TDisNewPrice && (curAct.getClass().equals(tztActivityTrend.class) || curAct.getClass().equals(tztActivityTech.class))) {
                    ActivityLauncher.finishTop();
                }
                // currentAct is recomputed from scratch, with -1 for non-quote screens, because
                // the finishes above may have changed the top.
                curAct = ActivityLauncher.getInstance().getTopActivity();
                if (curAct == null) {
                    return;
                }
                if (curAct instanceof tztActivityTztHqBase) {
                    currentAct = ((tztActivityTztHqBase) curAct).activityKind;
                } else {
                    currentAct = -1;
                }
                // If the top screen's kind already equals the stored code, the target is visible
                // and nothing is launched. Otherwise a screen for the stored code is started with
                // DisplayObject set to 1. A null intent from createIntent means nothing is shown.
                if (currentRequestCode != currentAct) {
                    Intent i = ActivityLauncher.createIntent(currentRequestCode, "");
                    if (i != null) {
                        i.putExtra("DisplayObject", 1);
                        ActivityLauncher.getInstance().launch(i);
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        postMessage(requestCode, payload, extra);
    }

    /**
     * The call goes straight to handleDelayedMessage on the caller's thread with no queue. A post
     * made inside a handler, such as the 3400 from the return-back path, therefore completes
     * before the outer call continues.
     */
    public static void postMessage(int requestCode, Object payload, int extra) {
        handleDelayedMessage(requestCode, payload, extra);
    }

    /**
     * Dispatch runs in a fixed order: decode the payload, reset the display type for most codes,
     * compute the login state, pass up to three gates that may divert the request to a login or
     * secondary login screen, then let the switch pick the action. A diverted request is packed
     * into a Message2 (msgId, payload, msgType) so that the login screen or startYlsLogin receives
     * all three values.
     */
    public static void handleDelayedMessage(int requestCode, Object payload, int extra) {
        boolean showPage = false;
        Logger.log("htappdebug", "OnMsgDelay:" + requestCode + "," + extra);
        // newURL stays "" unless the payload is a String. Many cases pass it to createIntent as
        // the second argument. Integer, DisplayType, SecurityInfo and ExtendedInfo payloads leave
        // newURL empty and respStock null.
        String newURL = "";
        QueryResponse respStock = null;
        if (payload instanceof QueryResponse) {
            respStock = (QueryResponse) payload;
        } else if (payload instanceof String) {
            newURL = (String) payload;
        }
        // Codes 3597, 3598, 3599, 3441 and 3448 keep the current display type. The scroll and
        // return-back handlers read it to choose their next step, and 3441 and 3448 act on screens
        // already shown. Every other code clears it to TDisNone before its case runs.
        if (requestCode != 3599 && requestCode != 3598
                && requestCode != 3597 && requestCode != 3448 && requestCode != 3441) {
            displayState.displayType = DisplayType.TDisNone;
        }
        // With hqLoginEnabled, a login counts as present if AppState has flag 65536 or
        // NotifyConfig.mobile is all digits. Otherwise any flag within mask 458752 (0x70000, which
        // covers 65536, 131072 and 262144) counts. Example: hqLoginEnabled with mobile "12345"
        // gives noLogin false even when no flag is set.
        boolean noLogin = true;
        if (AppConfig.hqLoginEnabled) {
            if (AppState.hasAnyFlag(65536L) || (NotifyConfig.mobile != null && isNumeric(NotifyConfig.mobile))) {
                noLogin = false;
            }
        } else if (AppState.hasAnyFlag(458752L)) {
            noLogin = false;
        }
        // First gate: a code that StockQueryRequest.isSupported rejects goes to startYlsLogin
        // while no login is present. With a login present, the code falls through to the next
        // gates.
        if (!StockQueryRequest.isSupported(requestCode)) {
            Message2 _msg = new Message2();
            _msg.msgId = requestCode;
            _msg.payload = payload;
            _msg.msgType = extra;
            if (noLogin) {
                Logger.log("htappdebug", "SystermLogin:" + requestCode + "," + extra);
                startYlsLogin(_msg);
                return;
            }
        }
        // Second gate, for 3701 and for 3801 through 4370 minus the listed codes. The switch
        // handles the listed codes without this check, and 3801 does its own check there. Without
        // a login the request goes to startYlsLogin. With flag 262144, a fixed notice is shown and
        // the request is dropped. Without flag 1, the 3801 screen opens carrying the packed
        // request as YlsMsg. Only with flag 1 does the code continue; 3805, for example, then
        // reaches its switch case.
        if ((requestCode > 3800 && requestCode <= 4370 && requestCode != 3801
                && requestCode != 3802 && requestCode != 3816
                && requestCode != 4201 && requestCode != 4018
                && requestCode != 4019 && requestCode != 3817 && requestCode != 4351)
                || requestCode == 3701) {
            Message2 _msg = new Message2();
            _msg.msgId = requestCode;
            _msg.payload = payload;
            _msg.msgType = extra;
            if (noLogin) {
                Logger.log("htappdebug", "SystermLogin:" + requestCode + "," + extra);
                startYlsLogin(_msg);
                return;
            } else if (AppState.hasAnyFlag(262144L)) {
                ActivityLauncher.showMessage("很抱歉！该功能仅对星河用户提供,请退出程序重新登陆。");
                return;
            } else if (!AppState.hasAllFlags(1L)) {
                Intent i = ActivityLauncher.createIntent(3801, "");
                if (i != null) {
                    i.putExtra("YlsMsg", _msg.toBytes());
                    // 0x1000 equals 4096, so this tests whether bit 12 of extra is set. Here and
                    // in many cases below, a set bit adds mbWhite=1 to the screen being opened.
                    if ((extra & 0x1000) == 4096) {
                        i.putExtra("mbWhite", 1);
                    }
                    ActivityLauncher.getInstance().launch(i);
                    return;
                }
                return;
            }
        } else if (requestCode == 3705 || requestCode >= 4371 && requestCode < 4500 && requestCode != 4400) {
            Message2 _msg = new Message2();
            _msg.msgId = requestCode;
            _msg.payload = payload;
            _msg.msgType = extra;
            if (noLogin) {
                Logger.log("htappdebug", "SystermLogin:" + requestCode + "," + extra);
                startYlsLogin(_msg);
                return;
            } else if (!HqHelper.hasAllFlags(1L)) {
                Intent i = ActivityLauncher.createIntent(4401, "");
                if (i != null) {
                    i.putExtra("YlsMsg", _msg.toBytes());
                    if ((extra & 0x1000) == 4096) {
                        i.putExtra("mbWhite", 1);
                    }
                    ActivityLauncher.getInstance().launch(i);
                    return;
                }
                return;
            }
        }
        // Codes 3701 through 3799 and 3817 never reach the switch. 3700 lies outside this range
        // and has its own case. If bit 0x1000 is set, no flag within 196608 (0x30000) is present
        // and the mobile is not all digits, the request goes to startYlsLogin, even if the earlier
        // gates passed it.
        if ((requestCode > 3700 && requestCode < 3800) || requestCode == 3817) {
            if ((extra & 0x1000) == 4096 && !AppState.hasAnyFlag(196608L) && (NotifyConfig.mobile == null || !isNumeric(NotifyConfig.mobile))) {
                Message2 _msg = new Message2();
                _msg.msgId = requestCode;
                _msg.payload = payload;
                _msg.msgType = extra;
                startYlsLogin(_msg);
                return;
            }
            // Before the page opens, 3400 is dispatched with extra 0. In its case that only turns
            // return mode off, and it also clears the display type again.
            handleDelayedMessage(3400, 0, 0);
            String newPage = "";
            // Page names are chosen by code, and 3817 picks between two pages by whether
            // fundAccountState equals "1". Codes with no name here, such as 3703 or 3750, end
            // after the 3400 step with nothing launched. A name that createIntentByName can't map
            // also ends the call without launching anything.
            if (requestCode == 3701) {
                newPage = "tzttrade_root";
            } else if (requestCode == 3817) {
                if (NotifyConfig.fundAccountState.equals("1")) {
                    newPage = "tzttrade_havekaihu";
                } else {
                    newPage = "tzttrade";
                }
            } else if (requestCode == 3704) {
                newPage = "tztfundtrade";
            } else if (requestCode == 3702) {
                newPage = "tztbankcardbig";
            } else if (requestCode == 3705) {
                newPage = "tztrzrqtrade_root";
            }
            if (newPage.length() > 0) {
                Intent intent = ActivityLauncher.createIntentByName(newPage);
                if (intent != null) {
                    ActivityLauncher.getInstance().launch(intent);
                    return;
                }
                return;
            }
            return;
        } else {
            switch (requestCode) {
                // These codes do nothing once they pass the gates: break leaves the switch and the
                // method ends.
                case 0:
                case 1:
                case 1509:
                case 3421:
                case 3432:
                case 3434:
                case 3435:
                case 3442:
                case 3443:
                case 4014:
                case 4017:
                    break;
                case 1501: {
                    // 1501 acts only when extra is -1 and the SecurityInfo payload is non-null;
                    // low is set to 0 before showReport. If showReport returns true, a 3407 screen
                    // is started from the top activity with DisplayObject=1 and no tztNineCell
                    // extra. Any other extra value makes 1501 do nothing.
                    SecurityInfo securityInfo = (SecurityInfo) payload;
                    if (extra == -1 && securityInfo != null) {
                        securityInfo.low = 0;
                        if (displayState.showReport(securityInfo, requestCode, null, 1)) {
                            Activity curAct = ActivityLauncher.getInstance().getTopActivity();
                            if (curAct != null) {
                                Intent intent = ActivityLauncher.createIntent(3407, "");
                                if (intent != null) {
                                    intent.putExtra("DisplayObject", 1);
                                    curAct.startActivity(intent);
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                case 1506: {
                    // 1506, 1507 and 1508 open the same kind of screen with a different bundled
                    // asset page in ShowInfoURL. newURL, the String payload or "", is passed as
                    // the second argument to createIntent.
                    Intent intent = ActivityLauncher.createIntent(requestCode, newURL);
                    if (intent != null) {
                        intent.putExtra("ShowInfoURL", "file:///android_asset/tzt_duty.html");
                        ActivityLauncher.getInstance().launch(intent);
                        return;
                    }
                    return;
                }
                case 1507: {
                    Intent intent = ActivityLauncher.createIntent(requestCode, newURL);
                    if (intent != null) {
                        intent.putExtra("ShowInfoURL", "file:///android_asset/tzt_fxts.html");
                        ActivityLauncher.getInstance().launch(intent);
                        return;
                    }
                    return;
                }
                case 1508: {
                    Intent intent = ActivityLauncher.createIntent(requestCode, newURL);
                    if (intent != null) {
                        intent.putExtra("ShowInfoURL", "file:///android_asset/tzt_openaccount.html");
                        ActivityLauncher.getInstance().launch(intent);
                        return;
                    }
                    return;
                }
                case 1510: {
                    // 1510 opens AppConfig.updateUrl with an ACTION_VIEW intent started from the
                    // top activity, so the system picks the app that handles the URL. A null URL
                    // or an empty stack does nothing.
                    Activity activity = ActivityLauncher.getInstance().getTopActivity();
                    if (activity != null) {
                        String url = AppConfig.updateUrl;
                        if (url != null) {
                            Uri uri = Uri.parse(url);
                            activity.startActivity(new Intent("android.intent.action.VIEW", uri));
                        }
                    }
                    return;
                }
                case 1511: {
                    Intent intent = ActivityLauncher.createIntent(requestCode, newURL);
                    if (intent != null) {
                        if ((extra & 0x1000) == 4096) {
                            intent.putExtra("mbWhite", 1);
                        }
                        // ListName takes the String payload, or "" for any other payload, so the
                        // extra is set whatever the payload type.
                        intent.putExtra("ListName", payload instanceof String ? (String) payload : "");
                        ActivityLauncher.getInstance().launch(intent);
                    }
                    return;
                }
                case 1512: {
                    Intent intent = ActivityLauncher.createIntent(requestCode, newURL);
                    if ((extra & 0x1000) == 4096) {
                        intent.putExtra("mbWhite", 1);
                    }
                    ActivityLauncher.getInstance().launch(intent);
                    return;
                }
                case 1700:
                case 1703:
                case 1704:
                case 1705:
                case 1706:
                case 1707:
                case 1708:
                case 1709:
                case 1710:
                case 1711:
                case 1712:
                case 1713:
                case 1714:
                case 1715:
                case 1716:
                case 1717:
                case 1718:
                case 1719:
                case 1720:
                case 1721: {
                    // marketCode starts as "none", but every code in this case group has an inner
                    // case, so createStockByCode gets one of the listed codes or "" (for 1710,
                    // 1719 and 1720). Example: 1707 maps to "1A0001", the same code as 1703, 1704,
                    // 1708 and 1709.
                    String marketCode = "none";
                    switch (requestCode) {
                        case 1700:
                            marketCode = "1B0007";
                            break;
                        case 1703:
                        case 1704:
                        case 1707:
                        case 1708:
                        case 1709:
                            marketCode = "1A0001";
                            break;
                        case 1705:
                            marketCode = "1A0002";
                            break;
                        case 1706:
                            marketCode = "1A0003";
                            break;
                        case 1710:
                            marketCode = "";
                            break;
                        case 1711:
                            marketCode = "2C01";
                            break;
                        case 1712:
                        case 1713:
                        case 1716:
                        case 1717:
                        case 1718:
                            marketCode = "2A01";
                            break;
                        case 1714:
                            marketCode = "2A02";
                            break;
                        case 1715:
                            marketCode = "2A03";
                            break;
                        case 1719:
                        case 1720:
                            marketCode = "";
                            break;
                        case 1721:
                            marketCode = "1A0300";
                            break;
                    }
                    // reportTable is cleared, then showTrend gets the stock and this request code.
                    // No intent is started here, so any screen change is left to displayState.
                    displayState.reportTable = null;
                    QueryResponse stocks = ChartController.createStockByCode(marketCode);
                    displayState.showTrend(stocks, requestCode, 1);
                    return;
                }
                // 3201 is the same screen code that startYlsLogin opens; here it opens without a
                // packed request.
                case 3201: {
                    Intent intent = ActivityLauncher.createIntent(requestCode, newURL);
                    if (intent != null) {
                        if ((extra & 0x1000) == 4096) {
                            intent.putExtra("mbWhite", 1);
                        }
                        ActivityLauncher.getInstance().launch(intent);
                        return;
                    }
                    return;
                }
                case 3202:
                    // Shutdown order: pause, close the trade connection, set return mode, reset
                    // the client with initClient(0), then kill this process. Nothing after
                    // killProcess runs, so any new cleanup step has to go before it.
                    AppConfig.onPause();
                    AppConfig.closeTradeConnection();
                    ActivityLauncher.setReturnMode(true);
                    AppState.initClient(0);
                    Process.killProcess(Process.myPid());
                    return;
                case 3400: {
                    // Without bit 0x1000, 3400 only turns return mode off; other cases dispatch it
                    // as (3400, 0, 0) for that effect. With the bit set, return mode is turned on,
                    // and the screen opens only if a flag within 458752 is present. Otherwise the
                    // request goes to startYlsLogin.
                    if ((extra & 0x1000) != 4096) {
                        ActivityLauncher.setReturnMode(false);
                        return;
                    }
                    ActivityLauncher.setReturnMode(true);
                    Message2 _msg2 = new Message2();
                    _msg2.msgId = requestCode;
                    _msg2.payload = payload;
                    _msg2.msgType = extra;
                    if (!AppState.hasAnyFlag(458752L)) {
                        Logger.log("htappdebug", "TZTquoteres.HQ_ROOT SystermLogin:" + requestCode + "," + extra + "," + NotifyConfig.key);
                        startYlsLogin(_msg2);
                        return;
                    }
                    Intent intent = ActivityLauncher.createIntent(requestCode, "");
                    if (intent != null) {
                        ActivityLauncher.getInstance().getTopActivity().startActivity(intent);
                        return;
                    }
                    return;
                }
                case 3401:
                    if (respStock != null) {
                        // The stock is stored in the session config before branching. A stock
                        // whose code PacketBits.isSpecialCode accepts is rerouted to 3402 with the
                        // same payload and extra. Otherwise showTrend updates the display state,
                        // and a new 3401 screen is started only if showTrend returns true and bit
                        // 0x1000 is set.
                        AppConfig.session.setConfig(respStock);
                        if (PacketBits.isSpecialCode(respStock.header.code)) {
                            handleDelayedMessage(3402, payload, extra);
                            return;
                        } else if (displayState.showTrend(respStock, 0, 1) && (extra & 0x1000) == 4096) {
                            Activity activity = ActivityLauncher.getInstance().getTopActivity();
                            if (activity != null) {
                                Intent intent = ActivityLauncher.createIntent(3401, "");
                                if (intent != null) {
                                    intent.putExtra("DisplayObject", 1);
                                    activity.startActivity(intent);
                                    return;
                                }
                                return;
                            }
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                case 3402:
                    // Same pattern as 3401, but with showKLine: a new 3402 screen opens only if
                    // showKLine returns true and bit 0x1000 is set.
                    if (respStock != null && displayState.showKLine(respStock, 1) && (extra & 0x1000) == 4096) {
                        Activity activity = ActivityLauncher.getInstance().getTopActivity();
                        if (activity != null) {
                            Intent intent = ActivityLauncher.createIntent(3402, "");
                            if (intent != null) {
                                intent.putExtra("DisplayObject", 1);
                                activity.startActivity(intent);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                case 3403:
                    // With an info content screen on top, 3400 is posted first to turn return mode
                    // off, and the method then continues. An info list of the same kind on top is
                    // updated in place through onUserInfoUpdated. Otherwise return mode is turned
                    // off and a new screen receives the response as StockUserInfo bytes.
                    if (respStock != null) {
                        Activity activity = ActivityLauncher.getInstance().getTopActivity();
                        if (activity != null) {
                            if (activity.getClass().equals(tztActivityInfoContent.class)) {
                                postMessage(3400, Integer.valueOf(0), 0);
                            }
                            if (activity.getClass().equals(tztActivityInfoList.class) && ((tztActivityInfoList) activity).activityKind == requestCode) {
                                ((tztActivityInfoList) activity).onUserInfoUpdated(respStock);
                                return;
                            }
                            ActivityLauncher.setReturnMode(false);
                            Intent intent = ActivityLauncher.createIntent(requestCode, "");
                            if (intent != null) {
                                intent.putExtra("StockUserInfo", respStock.toBytes());
                                ActivityLauncher.getInstance().launch(intent);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                case 3404:
                case 3406: {
                    // 3406 needs a non-null, non-empty recentStocks. Without bit 0x1000, a report
                    // table of the same kind on top is reloaded instead of stacking another
                    // screen, and otherwise return mode is turned off before the launch. With the
                    // bit set, the screen is launched and return mode is left unchanged.
                    if (requestCode == 3406 && (StockListStore.recentStocks == null || StockListStore.recentStocks.size() <= 0)) {
                        return;
                    }
                    if ((extra & 0x1000) != 4096) {
                        Activity activity = ActivityLauncher.getInstance().getTopActivity();
                        if (activity == null) {
                            return;
                        }
                        if (activity.getClass().equals(tztActivityReportTable.class) && ((tztActivityReportTable) activity).activityKind == requestCode) {
                            ((tztActivityReportTable) activity).reloadData();
                            return;
                        }
                        ActivityLauncher.setReturnMode(false);
                    }
                    Intent intent = ActivityLauncher.createIntent(requestCode, "");
                    if (intent != null) {
                        ActivityLauncher.getInstance().launch(intent);
                        return;
                    }
                    return;
                }
                case 3405:
                    if (respStock != null) {
                        StockListStore.toggleSelected(respStock);
                        return;
                    }
                    return;
                case 3407: {
                    // 3407 takes a String payload and upper-cases it. A value containing "0X"
                    // opens a nine-cell report, reusing the top report table only if its kind is
                    // 3407 and its nineCellCode equals the value. Any other string is parsed as a
                    // number and reposted when it lies in 3200–4300: "3404" becomes
                    // postMessage(3404, 0, 0), while "abc" parses to 0 and is ignored.
                    String newPage2 = (String) payload;
                    if (newPage2 != null && newPage2.length() > 0) {
                        newPage2 = newPage2.toUpperCase();
                        if (newPage2.indexOf("0X") >= 0) {
                            Activity activity = ActivityLauncher.getInstance().getTopActivity();
                            if (activity != null) {
                                if (activity.getClass().equals(tztActivityReportTable.class) && ((tztActivityReportTable) activity).activityKind == 3407 && newPage2.compareTo(((tztActivityReportTable) activity).nineCellCode) == 0) {
                                    ((tztActivityReportTable) activity).reloadData();
                                    return;
                                }
                                Intent intent = ActivityLauncher.createIntent(3407, "");
                                if (intent != null) {
                                    intent.putExtra("tztNineCell", newPage2);
                                    ActivityLauncher.getInstance().launch(intent);
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        int code = AppConfig.parseIntOrDefault(newPage2, 0);
                        if (code >= 3200 && code <= 4300) {
                            postMessage(code, Integer.valueOf(0), 0);
                            return;
                        }
                        return;
                    }
                    return;
                }
                case 3408: {
                    Intent intent = ActivityLauncher.createIntent(3408, newURL);
                    if (intent != null) {
                        ActivityLauncher.getInstance().launch(intent);
                        return;
                    }
                    return;
                }
                case 3409: {
                    // 3409 looks at the screen below the top. (extra & ~0x1000) == 3 holds for
                    // extra 3 or 0x1003; then the top is finished, and a report table below whose
                    // kind equals the Integer payload is reloaded. Otherwise, with a stock
                    // payload, the request is dispatched again: with the Tech screen's kind if the
                    // screen below is a tztActivityTech, or as 3401 if not.
                    Activity activity = ActivityLauncher.getInstance().getPreviousActivity();
                    if ((extra & ~0x1000) == 3) {
                        if (activity != null) {
                            if (activity.getClass().equals(tztActivityReportTable.class) && ((tztActivityReportTable) activity).activityKind == ((Integer) payload).intValue()) {
                                ActivityLauncher.finishTop();
                                ((tztActivityReportTable) activity).reloadData();
                                return;
                            }
                            ActivityLauncher.finishTop();
                            return;
                        }
                        return;
                    } else if (respStock != null) {
                        displayState.reportTable = null;
                        if (activity != null && activity.getClass().equals(tztActivityTech.class)) {
                            handleDelayedMessage(((tztActivityTech) activity).activityKind, payload, extra);
                            return;
                        } else {
                            handleDelayedMessage(3401, payload, extra);
                            return;
                        }
                    } else {
                        return;
                    }
                }
                case 3410:
                case 3411:
                case 3453: {
                    ActivityLauncher.setReturnMode(false);
                    Intent intent = ActivityLauncher.createIntent(requestCode, newURL);
                    if (intent != null) {
                        ActivityLauncher.getInstance().launch(intent);
                        return;
                    }
                    return;
                }
                case 3412: {
                    // A String payload may have the form "title,menuId" and is split at the first
                    // comma. "News,12" gives the title "News" and the menu ID "12"; "News," gives
                    // an empty ID and is treated as a plain title. Without a menu ID, return mode
                    // is turned off. With one, tztInfoMenuID is added, and tztTitle too when the
                    // title is non-empty. The title is always passed to createIntent.
                    String strInfoMenuID = "";
                    String strTitle = "";
                    if (payload != null && (payload instanceof String)) {
                        strTitle = (String) payload;
                    }
                    if (strTitle != null && strTitle.length() > 0 && strTitle.indexOf(",") >= 0) {
                        int nIndex = strTitle.indexOf(",");
                        strInfoMenuID = strTitle.substring(nIndex + 1);
                        strTitle = strTitle.substring(0, nIndex);
                    }
                    if (strInfoMenuID.compareTo("") == 0) {
                        ActivityLauncher.setReturnMode(false);
                    }
                    Intent intent = ActivityLauncher.createIntent(3412, strTitle);
                    if (intent != null) {
                        if (strInfoMenuID.compareTo("") != 0) {
                            intent.putExtra("tztInfoMenuID", strInfoMenuID);
                            if (strTitle.compareTo("") != 0) {
                                intent.putExtra("tztTitle", strTitle);
                            }
                        }
                        ActivityLauncher.getInstance().launch(intent);
                        return;
                    }
                    return;
                }
                case 3413:
                    // The session is flushed, when one exists, before the top screen is finished.
                    if (AppConfig.session != null) {
                        AppConfig.session.flush();
                    }
                    ActivityLauncher.finishTop();
                    return;
                case 3418: {
                    QueryResponse stock = (QueryResponse) payload;
                    // The new screen uses displayState.requestCode, which showNewPrice may have
                    // set, rather than 3418. It opens only if showNewPrice returns true and bit
                    // 0x1000 is set.
                    if (stock != null && displayState.showNewPrice(stock, 0, 1) && (extra & 0x1000) == 4096) {
                        Activity activity = ActivityLauncher.getInstance().getTopActivity();
                        if (activity != null) {
                            Intent intent = ActivityLauncher.createIntent(displayState.requestCode, "");
                            if (intent != null) {
                                intent.putExtra("DisplayObject", 1);
                                activity.startActivity(intent);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                case 3419: {
                    QueryResponse stock = (QueryResponse) payload;
                    // 3419 adds packet checks before showDetail: PacketBits.sameTopNibble(code,
                    // 4096) must hold and isSpecialPacket must not. Because of short-circuiting,
                    // showDetail runs only when both checks pass. The screen then opened uses
                    // displayState.requestCode.
                    if (stock != null && PacketBits.sameTopNibble(stock.header.code, (short) 4096) && !PacketBits.isSpecialPacket(stock.header.code) && displayState.showDetail(stock, 0, 1) && (extra & 0x1000) == 4096) {
                        Activity activity = ActivityLauncher.getInstance().getTopActivity();
                        if (activity != null) {
                            Intent intent = ActivityLauncher.createIntent(displayState.requestCode, "");
                            if (intent != null) {
                                intent.putExtra("DisplayObject", 1);
                                activity.startActivity(intent);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                case 3424:
                    StockListStore.recentStocks.remove();
                    return;
                case 3429:
                case 3430:
                case 3431:
                case 3433:
                case 3437:
                case 3587:
                case 3595: {
                    Intent intent = ActivityLauncher.createIntent(requestCode, newURL);
                    if (intent != null) {
                        if ((extra & 0x1000) == 4096) {
                            intent.putExtra("mbWhite", 1);
                        }
                        ActivityLauncher.getInstance().launch(intent);
                        return;
                    }
                    return;
                }
                case 3436: {
                    Intent intent = ActivityLauncher.createIntent(requestCode, newURL);
                    if (intent != null) {
                        if ((extra & 0x1000) == 4096) {
                            intent.putExtra("mbWhite", 1);
                        }
                        ActivityLauncher.getInstance().launch(intent);
                        return;
                    }
                    return;
                }
                case 3438:
                    if (respStock != null) {
                        // The stock is stored in the session config, and the history trend is
                        // shown with extra passed through as its second argument; no screen is
                        // started here.
                        AppConfig.session.setConfig(respStock);
                        displayState.showHistoryTrend(respStock, extra, 1);
                        return;
                    }
                    return;
                case 3441: {
                    // 3441 never starts a screen; it pushes the stock into the chart already on
                    // top. A Tech screen of kind 3402 or a Trend screen of kind 3401 redraws
                    // through displayBlock, and a Price screen of kind 3418 or 3419 through
                    // setStockAndRefresh. Any other top screen, or one of the wrong kind, is left
                    // as it is.
                    QueryResponse stock = (QueryResponse) payload;
                    if (stock != null) {
                        Activity act = ActivityLauncher.getInstance().getTopActivity();
                        if (act != null) {
                            if (act.getClass().equals(tztActivityTech.class)) {
                                if (((tztActivityTech) act).activityKind == 3402) {
                                    ((tztActivityTech) act).displayBlock(stock, 1);
                                    return;
                                }
                                return;
                            } else if (act.getClass().equals(tztActivityTrend.class)) {
                                if (((tztActivityTrend) act).activityKind == 3401) {
                                    ((tztActivityTrend) act).displayBlock(stock, 1);
                                    return;
                                }
                                return;
                            } else if (act.getClass().equals(tztActivityPrice.class) && (((tztActivityPrice) act).activityKind == 3418 || ((tztActivityPrice) act).activityKind == 3419)) {
                                ((tztActivityPrice) act).setStockAndRefresh(stock, 1);
                                return;
                            } else {
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                case 3445: {
                    QueryResponse respFocusKindName = (QueryResponse) payload;
                    // 3445 stores the response in the session config before its screen opens.
                    if (respFocusKindName != null) {
                        AppConfig.session.setConfig(respFocusKindName);
                        Intent intent = ActivityLauncher.createIntent(3445, "");
                        if (intent != null) {
                            ActivityLauncher.getInstance().launch(intent);
                            return;
                        }
                        return;
                    }
                    return;
                }
                case 3446:
                case 3807:
                case 3808:
                case 3809:
                case 3811:
                case 3831:
                case 3832:
                case 3833: {
                    // The 38xx codes in this group passed the second gate earlier. They reach this
                    // case only with a login present, flag 262144 clear and AppState flag 1
                    // present.
                    Intent intent = ActivityLauncher.createIntent(requestCode, newURL);
                    if (intent != null) {
                        if ((extra & 0x1000) == 4096) {
                            intent.putExtra("mbWhite", 1);
                        }
                        ActivityLauncher.getInstance().launch(intent);
                        return;
                    }
                    return;
                }
                case 3447: {
                    Activity activity = ActivityLauncher.getInstance().getTopActivity();
                    if (activity != null) {
                        Intent intent = ActivityLauncher.createIntent(3447, "");
                        if (intent != null) {
                            activity.startActivity(intent);
                            return;
                        }
                        return;
                    }
                    return;
                }
                case 3448: {
                    // 3448 finishes screens from the top until a tztActivityTechHor is on top,
                    // then finishes that one too. If there is no such screen, the loop empties the
                    // stack and returns once getTopActivity gives null.
                    Activity curAct2;
                    while (true) {
                        curAct2 = ActivityLauncher.getInstance().getTopActivity();
                        if (curAct2 == null) {
                            return;
                        }
                        if (curAct2.getClass().equals(tztActivityTechHor.class)) {
                            break;
                        }
                        ActivityLauncher.finishTop();
                    }
                    ActivityLauncher.finishTop();
                    return;
                }
                case 3450: {
                    Intent intent = ActivityLauncher.createIntent(3450, "");
                    if (intent != null) {
                        ActivityLauncher.getInstance().launch(intent);
                        return;
                    }
                    return;
                }
                case 3451: {
                    Intent intent = ActivityLauncher.createIntent(3451, "");
                    if (intent != null) {
                        ActivityLauncher.getInstance().launch(intent);
                        return;
                    }
                    return;
                }
                case 3454:
                    if (respStock != null) {
                        // A positive extra moves the stock up; zero or a negative value moves it
                        // down.
                        if (extra > 0) {
                            StockListStore.moveUp(respStock);
                            return;
                        } else {
                            StockListStore.moveDown(respStock);
                            return;
                        }
                    } else {
                        return;
                    }
                case 3455:
                    if (respStock != null) {
                        StockListStore.addSelected(respStock);
                        ActivityLauncher.showMessage("添加自选股:" + respStock.getName() + "完成!");
                        return;
                    }
                    return;
                case 3456: {
                    // 3456 reuses the 3408 screen with searchAndAddSotck=true. The Integer
                    // payload, the calling screen's kind, goes in as tztPreActivityKind.
                    Intent intent = ActivityLauncher.createIntent(3408, "");
                    if (intent != null) {
                        intent.putExtra("searchAndAddSotck", true);
                        intent.putExtra("tztPreActivityKind", (Integer) payload);
                        ActivityLauncher.getInstance().launch(intent);
                        return;
                    }
                    return;
                }
                case 3457:
                    StockListStore.selectedStocks.remove();
                    return;
                case 3458: {
                    // After remove() on selectedStocks, only a report table of kind 3404 on top is
                    // reloaded; other screens are not touched.
                    StockListStore.selectedStocks.remove();
                    Activity activity = ActivityLauncher.getInstance().getTopActivity();
                    if (activity != null && activity.getClass().equals(tztActivityReportTable.class) && ((tztActivityReportTable) activity).activityKind == 3404) {
                        ((tztActivityReportTable) activity).reloadData();
                        return;
                    }
                    return;
                }
                case 3459:
                    if (respStock != null) {
                        // The top screen is finished before the stock's state is toggled in
                        // StockListStore.
                        ActivityLauncher.finishTop();
                        StockListStore.toggleSelected(respStock);
                        return;
                    }
                    return;
                case 3460: {
                    // 3460 shows the stock again in the same chart kind as the top screen:
                    // showKLine for a Tech screen of kind 3402, showTrend for a Trend screen of
                    // kind 3401, showNewPrice for a Price screen of kind 3418. Unlike 3441, it
                    // then launches a new screen for displayState.requestCode with
                    // DisplayObject=1, but only when that show call returned true. Any other top
                    // screen leaves showPage false.
                    QueryResponse stock = (QueryResponse) payload;
                    if (stock != null) {
                        Activity activity = ActivityLauncher.getInstance().getTopActivity();
                        if (activity != null) {
                            if (activity.getClass().equals(tztActivityTech.class)) {
                                if (((tztActivityTech) activity).activityKind == 3402) {
                                    showPage = displayState.showKLine(stock, 1);
                                }
                            } else if (activity.getClass().equals(tztActivityTrend.class)) {
                                if (((tztActivityTrend) activity).activityKind == 3401) {
                                    showPage = displayState.showTrend(stock, 0, 1);
                                }
                            } else if (activity.getClass().equals(tztActivityPrice.class)) {
                                if (((tztActivityPrice) activity).activityKind == 3418) {
                                    showPage = displayState.showNewPrice(stock, 0, 1);
                                }
                            } else if (activity.getClass().equals(tztActivityInfoList.class)) {
                                int infoListKind = ((tztActivityInfoList) activity).activityKind;
                            }
                            if (showPage) {
                                Intent intent = ActivityLauncher.createIntent(displayState.requestCode, "");
                                if (intent != null) {
                                    intent.putExtra("DisplayObject", 1);
                                    ActivityLauncher.getInstance().launch(intent);
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                case 3461:
                    // Init data is requested only when both the session and its dispatcher exist.
                    if (!(AppConfig.session == null || AppConfig.session.dispatcher == null)) {
                        AppConfig.session.dispatcher.requestInitData();
                        return;
                    }
                    return;
                case 3462: {
                    Intent intent = ActivityLauncher.createIntent(3462, newURL);
                    if (intent != null) {
                        ActivityLauncher.getInstance().launch(intent);
                        return;
                    }
                    return;
                }
                case 3590: {
                    // 3590 finishes the top, then keeps finishing while the new top has kind 3591,
                    // so a run of 3591 screens beneath it is removed. It stops at the first screen
                    // of another kind or at an empty stack.
                    ActivityLauncher.finishTop();
                    Activity activity = ActivityLauncher.getInstance().getTopActivity();
                    if (activity != null) {
                        do {
                            if (((tztActivityBase) activity).activityKind != 3591) {
                                return;
                            }
                            ActivityLauncher.finishTop();
                            activity = ActivityLauncher.getInstance().getTopActivity();
                        } while (activity != null);
                        return;
                    }
                    return;
                }
                case 3591: {
                    // 3591 works as a toggle, looking past an info content screen on top to the
                    // screen below it. If that screen has kind 3591, 3590 is posted, which
                    // finishes the top (the info content screen, if there is one) and every 3591
                    // screen under it. Otherwise a new 3591 screen opens.
                    Activity activity = ActivityLauncher.getInstance().getTopActivity();
                    if (activity != null) {
                        if (activity.getClass().equals(tztActivityInfoContent.class)) {
                            activity = ActivityLauncher.getInstance().getPreviousActivity();
                            if (activity == null) {
                                return;
                            }
                        }
                        if (((tztActivityBase) activity).activityKind == 3591) {
                            postMessage(3590, Integer.valueOf(0), 0);
                            return;
                        }
                        Intent intent = ActivityLauncher.createIntent(3591, newURL);
                        if (intent != null) {
                            ActivityLauncher.getInstance().launch(intent);
                            return;
                        }
                        return;
                    }
                    return;
                }
                case 3594: {
                    // The stock count from NotifyConfig.userStockNum is requested through the
                    // session dispatcher, only when both the session and the dispatcher exist.
                    ConnectionManager sessionSession = AppConfig.session;
                    if (!(sessionSession == null || sessionSession.dispatcher == null)) {
                        sessionSession.dispatcher.requestStocks(NotifyConfig.userStockNum);
                        return;
                    }
                    return;
                }
                case 3596:
                    DataFile.clearLog();
                    return;
                case 3597:
                case 3598:
                    // These handlers receive the display type intact, because 3597, 3598 and 3599
                    // are exempt from the reset.
                    handleScrollRightOrLeft(requestCode, payload, extra);
                    return;
                case 3599:
                    handleReturnBackDisplay(requestCode, payload, extra);
                    return;
                case 3700: {
                    // 3700 picks 3704 for a stock whose code isSpecialCode accepts, and 3701
                    // otherwise, including for a null payload. It first dispatches 3400 to turn
                    // return mode off, then the chosen code, which passes through the gates again.
                    // 3701 needs a login and flag 1 at the second gate, and both codes then map to
                    // trade pages in the 3701–3799 block.
                    int tradeCode = respStock != null && PacketBits.isSpecialCode(respStock.header.code) ? 3704 : 3701;
                    handleDelayedMessage(3400, 0, 0);
                    handleDelayedMessage(tradeCode, 0, 0);
                    return;
                }
                case 3801:
                    // 3801 skips the second gate and checks on its own. With no flag within 458752
                    // it goes to startYlsLogin. Without flag 1 the 3801 screen opens. With flag 1
                    // already present nothing happens.
                    if (!AppState.hasAnyFlag(458752L)) {
                        Message2 _msg3 = new Message2();
                        _msg3.msgId = requestCode;
                        _msg3.payload = payload;
                        _msg3.msgType = extra;
                        startYlsLogin(_msg3);
                        return;
                    } else if (!AppState.hasAllFlags(1L)) {
                        Intent intent = ActivityLauncher.createIntent(3801, newURL);
                        if (intent != null) {
                            if ((extra & 0x1000) == 4096) {
                                intent.putExtra("mbWhite", 1);
                            }
                            ActivityLauncher.getInstance().launch(intent);
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                case 3802: {
                    // Steps run in this order: reconnect, AppState.setFlag(0, 1L), notify the host
                    // callback, show the logout dialog. The callback text holds "key=3802",
                    // "errorno=1" and a fixed message as CRLF-separated lines, and its char length
                    // and the top activity are passed with it.
                    AppConfig.reconnectAll();
                    AppState.setFlag(0, 1L);
                    if (ActivityLauncher.callback != null) {
                        String logoutMsg = "key=" + requestCode + "\r\nerrorno=1\r\nerrormsg=交易登出成功\r\n";
                        ActivityLauncher.callback.onNotify(logoutMsg, logoutMsg.length(), ActivityLauncher.getInstance().getTopActivity());
                    } else {
                        Logger.log("htappdebug", "无回调交易登出");
                    }
                    ActivityLauncher.showActionDialog(null, "交易账号已经登出。", 1, ActionType.TActionLogOut);
                    return;
                }
                case 3803:
                case 3804:
                case 3814:
                case 3815: {
                    // 3803, 3804, 3814 and 3815 all open the 3813 screen with a ClickMaiMaiPrice
                    // extra: kind 1 for 3803 and 3814, kind 2 for 3804 and 3815, value 0.0. The
                    // stock is attached only when PacketBits.isPlainPacket accepts its code;
                    // otherwise an empty QueryResponse is sent.
                    Intent intent = ActivityLauncher.createIntent(3813, newURL);
                    if (intent != null) {
                        ExtendedInfo price = new ExtendedInfo();
                        price.extra = new QueryResponse();
                        price.kind = (byte) (requestCode == 3803 || requestCode == 3814 ? 1 : 2);
                        if (!(respStock == null || !PacketBits.isPlainPacket(respStock.header.code))) {
                            price.extra = respStock;
                        }
                        price.value = 0.0d;
                        intent.putExtra("ClickMaiMaiPrice", price.toBytes());
                        ActivityLauncher.getInstance().launch(intent);
                        return;
                    }
                    return;
                }
                case 3805:
                case 3810:
                case 3821:
                case 3822:
                case 3823:
                case 3824:
                case 3825:
                case 3826:
                case 3827:
                case 3828:
                case 3829:
                case 3835:
                case 3837:
                case 4007:
                case 4008:
                case 4009:
                case 4010:
                case 4011:
                case 4012:
                case 4013:
                case 4015:
                case 4016:
                case 4018:
                case 4020:
                case 4022:
                case 4057:
                case 4058:
                case 4060:
                case 4061:
                case 4063:
                case 4065:
                case 4070:
                case 4307:
                case 4308:
                case 4309: {
                    // These trade pages are built by displayState.createPage. When a
                    // tztActivityjylogin screen is on top, the screen below it is passed instead;
                    // if there is none, nothing is built.
                    Activity activity = ActivityLauncher.getInstance().getTopActivity();
                    if (activity != null) {
                        if (activity.getClass().equals(tztActivityjylogin.class)) {
                            activity = ActivityLauncher.getInstance().getPreviousActivity();
                            if (activity == null) {
                                return;
                            }
                        }
                        // The message is replaced with this request only when pendingMessage
                        // already holds one; a null pendingMessage stays null.
                        if (pendingMessage != null) {
                            pendingMessage = null;
                            pendingMessage = new Message2();
                            pendingMessage.msgId = requestCode;
                            pendingMessage.payload = payload;
                            pendingMessage.msgType = extra;
                        }
                        displayState.createPage(requestCode, activity, 1, extra, payload);
                        return;
                    }
                    return;
                }
                case 3813: {
                    Intent intent = ActivityLauncher.createIntent(3813, newURL);
                    if (intent != null) {
                        ExtendedInfo clickPrice;
                        // 3813 uses an ExtendedInfo payload as it is. A QueryResponse is wrapped
                        // with kind 1 unless isPlainPacket accepts its code, in which case nothing
                        // opens, the reverse of the 3803 group, which attaches only plain packets.
                        // Any other payload opens the screen without ClickMaiMaiPrice.
                        if (payload instanceof ExtendedInfo) {
                            clickPrice = (ExtendedInfo) payload;
                        } else if (respStock != null) {
                            if (PacketBits.isPlainPacket(respStock.header.code)) {
                                return;
                            }
                            clickPrice = new ExtendedInfo();
                            clickPrice.kind = (byte) 1;
                            clickPrice.extra = respStock;
                        } else {
                            clickPrice = null;
                        }
                        if (clickPrice != null) {
                            intent.putExtra("ClickMaiMaiPrice", clickPrice.toBytes());
                        }
                        ActivityLauncher.getInstance().launch(intent);
                        return;
                    }
                    return;
                }
                case 3816:
                    // 3816 only notifies the host callback, with key and IntentMsgType both set to
                    // 3816 plus a fixed message; with no callback nothing happens.
                    if (ActivityLauncher.callback != null) {
                        String callbackMsg = ("key=" + requestCode + "\r\n") + ("IntentMsgType=" + requestCode + "\r\n");
                        callbackMsg = callbackMsg + "errorMsg=回调开户功能\r\n";
                        ActivityLauncher.callback.onNotify(callbackMsg, callbackMsg.length(), ActivityLauncher.getInstance().getTopActivity());
                        return;
                    }
                    return;
                case 3834:
                case 4001:
                case 4002:
                case 4003:
                case 4004:
                case 4005:
                case 4006:
                case 4051:
                case 4052:
                case 4053: {
                    Intent intent = ActivityLauncher.createIntent(requestCode, newURL);
                    if (intent != null) {
                        if ((extra & 0x1000) == 4096) {
                            intent.putExtra("mbWhite", 1);
                        }
                        // The String payload, trimmed, goes into tztStockCode; any other payload
                        // sends "".
                        String stockCode = "";
                        if (payload != null && (payload instanceof String)) {
                            stockCode = ((String) payload).trim();
                        }
                        intent.putExtra("tztStockCode", stockCode);
                        ActivityLauncher.getInstance().launch(intent);
                        return;
                    }
                    return;
                }
                case 4019: {
                    Intent intent = ActivityLauncher.createIntent(requestCode, newURL);
                    if (intent != null) {
                        if ((extra & 0x1000) == 4096) {
                            intent.putExtra("mbWhite", 1);
                        }
                        ActivityLauncher.getInstance().launch(intent);
                        return;
                    }
                    return;
                }
                case 4301:
                case 4302:
                case 4303:
                case 4304:
                case 4305:
                case 4306: {
                    Intent intent = ActivityLauncher.createIntent(requestCode, "");
                    if (intent != null) {
                        // SANBANTRADE is true for 4301–4303 and false for 4304–4306.
                        boolean isSanban = requestCode >= 4301 && requestCode <= 4303;
                        intent.putExtra("SANBANTRADE", isSanban);
                        ActivityLauncher.getInstance().launch(intent);
                        return;
                    }
                    return;
                }
                case 4310: {
                    Intent intent = ActivityLauncher.createIntent(requestCode, "");
                    if ((extra & 0x1000) == 4096) {
                        intent.putExtra("mbWhite", 1);
                    }
                    ActivityLauncher.getInstance().launch(intent);
                    return;
                }
                case 4351: {
                    Intent intent = ActivityLauncher.createIntent(requestCode, "");
                    if (intent != null) {
                        ActivityLauncher.getInstance().launch(intent);
                        return;
                    }
                    return;
                }
                case 4352:
                case 4354: {
                    Intent intent = ActivityLauncher.createIntent(requestCode, "");
                    if (intent != null) {
                        ActivityLauncher.getInstance().launch(intent);
                        return;
                    }
                    return;
                }
                case 4371:
                case 4372:
                case 4373:
                case 4374:
                case 4375:
                case 4376:
                case 4377:
                case 4378:
                case 4380:
                case 4381:
                case 4382:
                case 4384:
                case 4399: {
                    Intent intent = ActivityLauncher.createIntent(requestCode, "");
                    if (intent != null) {
                        if ((extra & 0x1000) == 4096) {
                            intent.putExtra("mbWhite", 1);
                        }
                        ActivityLauncher.getInstance().launch(intent);
                        return;
                    }
                    return;
                }
                case 4379:
                case 4383:
                case 4385:
                case 4386:
                case 4387:
                case 4388:
                case 4389:
                case 4390:
                case 4391:
                case 4392:
                case 4393:
                case 4394:
                case 4395:
                case 4396:
                case 4397:
                case 4398: {
                    Activity activity = ActivityLauncher.getInstance().getTopActivity();
                    if (activity != null) {
                        // Same as the createPage group, but it calls createPageEx and looks past a
                        // TztJyRzrqActivityJyLogin screen on top. These codes passed the third
                        // gate, so HqHelper flag 1 was present.
                        if (activity.getClass().equals(TztJyRzrqActivityJyLogin.class)) {
                            activity = ActivityLauncher.getInstance().getPreviousActivity();
                            if (activity == null) {
                                return;
                            }
                        }
                        displayState.createPageEx(requestCode, activity, 1, extra, payload);
                        return;
                    }
                    return;
                }
                case 4400:
                    // 4400 is kept out of the third gate, so this logout runs whatever the login
                    // state: reconnect, HqHelper.setFlag(0, 1L), then the logout dialog. Unlike
                    // 3802, no host callback is notified.
                    AppConfig.reconnectAll();
                    HqHelper.setFlag(0, 1L);
                    ActivityLauncher.showActionDialog(null, "交易账号已经登出。", 1, ActionType.TActionLogOut);
                    return;
                default: {
                    // Any unlisted code opens whatever screen createIntent maps it to, with
                    // newURL, and with mbWhite when bit 0x1000 is set; a null intent drops the
                    // request.
                    Intent intent = ActivityLauncher.createIntent(requestCode, newURL);
                    if (intent != null) {
                        if ((extra & 0x1000) == 4096) {
                            intent.putExtra("mbWhite", 1);
                        }
                        ActivityLauncher.getInstance().launch(intent);
                        return;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Without an all-digit NotifyConfig.mobile, the 3201 login screen opens with the request
     * packed as YlsMsg, plus mbWhite when the request's extra has bit 0x1000 set.
     */
    public static void startYlsLogin(Message2 newMsg) {
        if (NotifyConfig.mobile == null || !isNumeric(NotifyConfig.mobile)) {
            Intent i = ActivityLauncher.createIntent(3201, "");
            if (i != null) {
                if (!(newMsg == null || (newMsg.msgType & 0x1000) != 4096)) {
                    i.putExtra("mbWhite", 1);
                }
                i.putExtra("YlsMsg", newMsg.toBytes());
                ActivityLauncher.getInstance().launch(i);
            }
        } else { // the host gave the mobile: its system login stands, and the message goes on
            // After AppState.setFlag(1, 65536L), the request is replayed from the start of
            // handleDelayedMessage. With hqLoginEnabled, an all-digit mobile already makes noLogin
            // false there, so the replay passes the login checks that use noLogin.
            AppState.setFlag(1, 65536L);
            if (newMsg != null)
                handleDelayedMessage(newMsg.msgId, newMsg.payload, newMsg.msgType);
        }
    }

    /**
     * Only a QueryResponse whose code isSpecialCode rejects is moved; any other payload does
     * nothing. The two codes step through the chart views in opposite directions. 3598 goes Trend
     * to NewPrice (3418), NewPrice to KLine (3402), KLine to Trend (3401); 3597 goes Trend to
     * KLine, KLine to NewPrice, NewPrice to Trend. List views (report, user stock, user block,
     * recent) go to the trend (3401) for both codes.
     */
    private static void handleScrollRightOrLeft(int requestCode, Object payload, int extra) {
        QueryResponse respStock = null;
        if (payload instanceof QueryResponse) {
            respStock = (QueryResponse) payload;
        }
        if (respStock != null && !PacketBits.isSpecialCode(respStock.header.code)) {
            Logger.log("ActivityBase SetStock", "OnMsgScrollRAndL:" + respStock.getName());
            // AppConfig.retryCount records the scroll code (3597 or 3598) and is set back to 0
            // when the display type has no mapping. The reposted code then clears
            // displayState.displayType, since 3401, 3402 and 3418 are not exempt from the reset.
            AppConfig.retryCount = requestCode;
            if (requestCode == 3598) {
                switch (displayState.displayType) {
                    case TDisTrend:
                        Logger.log("ActivityBase SetStock", "OnMsgScrollRAndL:HQ_ZouShi_NewPrice");
                        postMessage(3418, respStock, extra);
                        return;
                    case TDisKLine:
                        Logger.log("ActivityBase SetStock", "OnMsgScrollRAndL:HQ_TREAD");
                        postMessage(3401, respStock, extra);
                        return;
                    case TDisReport:
                    case TDisUserStock:
                    case TDisUserBlock:
                    case TDisRecentBlk:
                        Logger.log("ActivityBase SetStock", "OnMsgScrollRAndL:HQ_TREAD");
                        postMessage(3401, respStock, extra);
                        return;
                    case TDisNewPrice:
                        Logger.log("ActivityBase SetStock", "OnMsgScrollRAndL:HQ_TECH");
                        postMessage(3402, respStock, extra);
                        return;
                    default:
                        AppConfig.retryCount = 0;
                        return;
                }
            }
            // Reached only for 3597, because every branch of the 3598 switch returns.
            switch (displayState.displayType) {
                case TDisTrend:
                    postMessage(3402, respStock, extra);
                    return;
                case TDisKLine:
                    postMessage(3418, respStock, extra);
                    return;
                case TDisReport:
                case TDisUserStock:
                case TDisUserBlock:
                case TDisRecentBlk:
                    postMessage(3401, respStock, extra);
                    return;
                case TDisNewPrice:
                    postMessage(3401, respStock, extra);
                    return;
                default:
                    AppConfig.retryCount = 0;
                    return;
            }
        }
    }

    /**
     * Only closes the progress dialog through closeProgress(null); no screen is finished here, so
     * handleReturnBackDisplay calls finishTop itself.
     */
    public static void popTopActivity() {
        ActivityLauncher.closeProgress(null);
    }

    public static void resetToHome() {
        ActivityLauncher.runAction(null, null, ActionType.TActionNone);
    }

    /**
     * Returns true only for a non-empty string of ASCII digits '0' to '9'. "12345" and "0" pass;
     * null and "" fail; "+12" and " 12" fail at their first non-digit. The length is not limited.
     * The dispatcher uses this on NotifyConfig.mobile to decide whether a login may be skipped.
     */
    public static boolean isNumeric(String text) {
        if (text == null || text.length() < 1) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
