/* Stand-in for the YY report agent SDK: extra key/value data of an event (the SDK hands none). */
package com.yy.sdk.report.entity;

public class ExtraInfo {
}
