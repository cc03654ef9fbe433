/*
 * A flattened place entry: a name, the province, city and district ids it sits under, and an int
 * level. The ids are boxed Integers, so any of them may be null.
 */
package com.zendemex.ws.bean;

public class ProvinceCityDistrictParse {
    public String name;
    public Integer provinceId;
    public Integer cityId;
    public Integer districtId;
    public int level;

    public ProvinceCityDistrictParse(String name, Integer provinceId, Integer cityId, Integer districtId, int level) {
        this.name = name;
        this.provinceId = provinceId;
        this.cityId = cityId;
        this.districtId = districtId;
        this.level = level;
    }
}
