/*
 * Immutable holder of the values AliPayHelper puts into the order string; the fields are
 * package-private so that class reads them directly, and only the price has a public getter.
 */
package com.welsatro.ccbike.alipay;

/**
 * 支付宝订单: 商品名, 商品描述, 金额 (元), 商户订单号, 异步通知地址
 */
public class AliPayOrder {
    final String orderName;
    final String orderDesc;
    final double price;
    final String orderNum;
    final String notifyUrl;

    public AliPayOrder(String orderName, String orderDesc, double price, String orderNum, String notifyUrl) {
        this.orderName = orderName;
        this.orderDesc = orderDesc;
        this.price = price;
        this.orderNum = orderNum;
        this.notifyUrl = notifyUrl;
    }

    public double getPrice() {
        return price;
    }
}
