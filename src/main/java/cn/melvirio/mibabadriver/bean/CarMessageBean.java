/*
 * Response holder for a driver's vehicle: each DataBean has size, weight and volume as strings,
 * the vehicle type, plate number and owner ids, plus a list of photos.
 */
package cn.melvirio.mibabadriver.bean;

import java.io.Serializable;
import java.util.List;

public class CarMessageBean implements Serializable {

    public int code;
    public String message;

    public List<DataBean> data;

    public static class DataBean implements Serializable {
        public String length;
        public String width;
        public String height;
        public String weight;
        public String volume;
        public String vt_id;
        public String vt_name;
        public String car_num;
        public String id;
        public String driver_id;

        /**
         * Each CarImg pairs a full image path with its thumbnail path.
         */
        public List<CarImg> img_guid;

        public static class CarImg implements Serializable {
            public String thumb_path;
            public String original_path;
        }
    }
}
