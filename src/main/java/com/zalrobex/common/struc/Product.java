/*
 * Holds the result of a product-barcode lookup as six text fields. Each field starts as an empty
 * string, so a getter returns "" rather than null until its setter stores something else. The
 * class is Serializable with a fixed serialVersionUID, so renaming a field (specifiCantion
 * included) or changing the ID breaks reading instances serialized earlier.
 */
package com.zalrobex.common.struc;

import java.io.Serializable;

/**
 * 商品条码 (EAN) 查询结果
 */
public class Product implements Serializable {
    private static final long serialVersionUID = 1L;

    private String state = "";
    private String firmName = "";
    private String address = "";
    private String itemName = "";
    private String brandName = "";
    private String specifiCantion = "";

    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getFirmName() { return firmName; }
    public void setFirmName(String firmName) { this.firmName = firmName; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getItemName() { return itemName; }
    public void setItemName(String itemName) { this.itemName = itemName; }
    public String getBrandName() { return brandName; }
    public void setBrandName(String brandName) { this.brandName = brandName; }
    public String getSpecifiCantion() { return specifiCantion; }
    public void setSpecifiCantion(String specifiCantion) { this.specifiCantion = specifiCantion; }
}
