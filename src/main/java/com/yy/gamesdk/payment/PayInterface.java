/*
 * Called from the payment page's script with a pay code and the extra data string.
 */
package com.yy.gamesdk.payment;

/**
 * 注册到支付页面的JS接口
 */
public interface PayInterface {
    void pay(String paycode, String extData);
}
