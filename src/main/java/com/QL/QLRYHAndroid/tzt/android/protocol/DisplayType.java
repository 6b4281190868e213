package com.QL.QLRYHAndroid.tzt.android.protocol;

public enum DisplayType {
    TDisNone,                 // 没有图形
    TDisTrend,                // 分时图
    TDisKLine,                // K 线图
    TDisReport,               // 报价排行列表
    TDisUserStock,            // 自定义股票板块
    TDisUserBlock,            // 自定义板块
    TDisRecentBlk,            // 最近的板块
    TDisDetail,               // 细节报价
    TDisNewPrice,             // 即时报价
    TDisTrendEx,              // 扩展的分时图
    TDisHistoryTrend,         // 历史分时图
    TDisHorKLine,             // 横屏K线图
    TDisRealInfo,             // 综合资讯
    TDisOutFund,              // 资金流出
    ;
}
