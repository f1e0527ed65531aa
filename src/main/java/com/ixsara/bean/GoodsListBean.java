/*
 * Mutable goods record for the integral mall. IntegralMallFragmentAdater reads image, name and
 * credit from it for each grid cell. Every value is a string, stored and returned without
 * conversion.
 */
package com.ixsara.bean;

/**
 * 积分商城商品列表项
 */
public class GoodsListBean {

    private String id;
    private String name;
    /**
     * Kept as text and shown with "积分" appended, with no parsing, so any value the server sends
     * appears as is.
     */
    private String credit;
    private String description;
    private String images;
    /**
     * The single image address the grid adapter passes to ImageLoader.displayImage. It is separate
     * from images.
     */
    private String image;
    private String num;
    private String stock;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }
}
