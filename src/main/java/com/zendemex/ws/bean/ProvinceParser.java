/*
 * A three-level place tree: a province holds its cities and each city its districts, with each
 * child also carrying a field for its parent's id.
 */
package com.zendemex.ws.bean;

import java.util.List;

public class ProvinceParser {
    public String name;
    public int provinceId;
    public List<City> cityList;

    public static class City {
        public String name;
        public int provinceId;
        public int cityId;
        public List<District> districtList;
    }

    public static class District {
        public String name;
        public int cityId;
        public int districtId;
    }
}
