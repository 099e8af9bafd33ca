/*
 * Response holder for vehicle types: each DataBean gives a type's title, icon path, description
 * and its weight, length, width, height and volume limits as strings.
 */
package cn.melvirio.mibabadriver.bean;

import java.io.Serializable;
import java.util.List;

public class CarTypeBean implements Serializable {

    public int code;
    public String message;

    public List<DataBean> data;

    public static class DataBean implements Serializable {
        public String weight;
        public String length;
        public String width;
        public String height;
        public String volume;
        public String icon_path;
        public String description;
        public String id;
        public String title;
    }
}
