/* Stand-in for the YY report agent SDK: when reports are sent. */
package com.yy.sdk.report.service.strategy;

public enum StrategyEnum {
    STRATEGY_OF_IMMEDITALY
}
