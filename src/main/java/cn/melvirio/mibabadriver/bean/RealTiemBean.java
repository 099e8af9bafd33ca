/*
 * Carries a response whose data is a list of entries, each describing one order by its ids, type,
 * status, description, time, remark, user and position, all kept as Strings.
 */
package cn.melvirio.mibabadriver.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 描述: 实时待抢单数据
 */
public class RealTiemBean implements Serializable {
	
	    public int code;
	    public String message;
	    public List<DataBean> data;
	
    public static class DataBean implements Serializable {
        public String id;
        public String order_id;
        public String order_no;
        public String order_type_id;
        public String order_type_name;
        public String o_status;
        public String o_status_name;
        public String o_description;
        public String o_tiem;
        public String o_remark;
        public String o_user_id;
        public String o_user_type;
        /**
         * Coordinates are Strings, so no numeric range is checked.
         */
        public String lat;
        public String lng;
 
    }

	
}
