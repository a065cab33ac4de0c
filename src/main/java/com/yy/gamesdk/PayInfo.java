/*
 * Bean describing one purchase the game asks for: the buying server and role, the product and how
 * many, two money figures, and an opaque extra string. It only stores values and checks nothing,
 * so the count and the amounts may be zero or negative unless the caller checks them.
 */
package com.yy.gamesdk;

/**
 * 充值时的道具信息
 */
public class PayInfo {
    private String serverId;
    private String roleId;
    private String roleName;
    private String productId;
    private String productName;
    private int productCount;
    /**
     * Nothing here derives amount from price and productCount or the other way round; each holds
     * exactly what was set.
     */
    private double amount;
    private double price;
    /**
     * Stored as given; PayInterface.pay also takes an extData string.
     */
    private String extData;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
