/*
 * Serializable bean holding a display name and an Integer image value; the name accessors are
 * get_name and set_name rather than getName and setName.
 */
package com.calmeto.mops.manager.model;

public class GridViewModel extends BaseResult {
    private String name;
    private Integer shop_img;

    public String get_name() {
        return name;
    }

    public void set_name(String _name) {
        this.name = _name;
    }

    public Integer getShop_img() {
        return shop_img;
    }

    public void setShop_img(Integer shop_img) {
        this.shop_img = shop_img;
    }
}
