/*
 * Immutable city record filled once through the constructor. It is Serializable so it can be
 * passed as an Intent or Bundle extra.
 */
package com.ixsara.bean;

import java.io.Serializable;

/**
 * 城市：pid 是所属省份的 id，province 同为省份 id
 */
public class CityInfo implements Serializable {

    private String id;
    private String name;
    private String pid;
    private String province;

    /**
     * Values are stored as given with no validation, and nulls are allowed.
     */
    public CityInfo(String id, String name, String pid, String province) {
        this.id = id;
        this.name = name;
        this.pid = pid;
        this.province = province;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPid() {
        return pid;
    }

    public String getProvince() {
        return province;
    }
}
