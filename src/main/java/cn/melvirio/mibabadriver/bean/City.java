/*
 * Holder for a city lookup response: an error message and codes, the current city, a list of hot
 * city names and a region tree under content.
 */
package cn.melvirio.mibabadriver.bean;

import java.io.Serializable;
import java.util.List;

public class City implements Serializable {
    /**
     * The tree runs four levels deep: content, then provinces, cities and towns, each level
     * holding its children in sub.
     */
    public ContentBean content;
    public String err_msg;
    public ResultBean result;
    public int uii_err;
    /**
     * Describes the current city: its name, province, numeric code, level, type and several sup
     * flags.
     */
    public CurrentCityBean current_city;
    /**
     * Plain city names, not the nested region beans.
     */
    public List<String> hot_city;

    public static class ResultBean {
        public int error;

    }

    public static class CurrentCityBean {
        public String up_province_name;
        public String name;
        public int code;
        public int level;
        public int sup;
        public int sup_bus;
        public int sup_lukuang;
        public int sup_subway;
        public int sup_business_area;
        public String geo;
        public int type;
    }

    /**
     * Each level repeats area_name, area_code, area_type and geo; only the town level also carries
     * sup_business_area.
     */
    public static class ContentBean {

        public String area_name;
        public int area_code;
        public int area_type;
        public String geo;
        public List<SubBeanProvince> sub;

        public static class SubBeanProvince {
            public String area_name;
            public int area_code;
            public int area_type;
            public String geo;
            public List<SubBeanCity> sub;

            public static class SubBeanCity {
                public String area_name;
                public int area_code;
                public int area_type;
                public String geo;
                public List<SubBeanTown> sub;

                public static class SubBeanTown {
                    public String area_name;
                    public int area_code;
                    public int area_type;
                    public int sup_business_area;
                    public String geo;

                }
            }
        }
    }
}
