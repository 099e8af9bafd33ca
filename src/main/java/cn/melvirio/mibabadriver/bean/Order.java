/*
 * Response holder for orders: a result code, a message and a list of DataBean orders. Each order
 * has event times as strings, numeric status, payment and flag codes, costs and distances as
 * doubles, cargo measurements, the ordering user and a list of added services. It has the same
 * shape as OrderBean, with two more per-order fields, evaluate_content and voucher_img.
 */
package cn.melvirio.mibabadriver.bean;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {

    public int code;
    public String message;

    public List<DataBean> data;

    /**
     * Differs from OrderBean.DataBean only by evaluate_content and voucher_img.
     */
    public static class DataBean implements Serializable {
        public int id;
        public String no;
        /**
         * Each event time is kept as an unparsed string.
         */
        public String jh_time;
        public String jd_time;
        public String wc_time;
        public String sd_time;
        public String qs_time;
        public String pv_time;
        public String xd_time;
        public int user_id;
        public int ct_id;
        public int ct_s_id;

        /**
         * Nested record of the user who placed the order, with profile, contact and location
         * fields.
         */
        public UserInfoBean user_info;
        public int pv_way;
        public int status;
        public int order_poclear;
        public int cargo_type_id;
        public String cargo_type_name;
        /**
         * Estimated and actual distance and cost are separate doubles, so any figure shown must
         * choose which pair to use.
         */
        public double estimated_total_distance;
        public double estimated_cost;
        public int p_type_id;
        public int type;
        public int exc_status;
        public int flag;
        public int cancel_status;
        public int refuse_status;
        public String waybill_number;
        public int driver_id;
        public int subscribe_driver_id;
        public int trade_way;
        public String trade_number;
        public int pay_status;
        public int check_status_user;
        public int check_status_ctS;
        public int cargo_count;
        public double freight_cost;
        public double total_cost;
        public double additional_cost;
        public int dispatch_status;
        public String msg_driver;
        public String msg_ct_s;
        public String address_x;
        public String address_z;
        public double total_distance;
        public double total_cost_diy;
        public int accept_status;
        public int type4;
        public String cargo_name;
        public double cargo_weight;
        public double cargo_length;
        public double cargo_volume;
        public String evaluate_content;
        public String voucher_img;
        public int subscribe_vt_id;
        /**
         * Each entry names an added service and its cost, separate from freight_cost and
         * additional_cost.
         */
        public List<OrderAddedServiceBean> order_addedService;

        public static class UserInfoBean implements Serializable {
            public int id;
            public String user_name;
            public String email;
            public String mobile;
            public String salt;
            public String password;
            public String nick_name;
            public String sex;
            public String avatar;
            public String address;
            public String area;
            public double point;
            public String birthday;
            public String qq;
            public String telphone;
            public String msn;
            public String device_id;
            public int group_id;
            public String reg_time;
            public String reg_ip;
            public int status;
            public double amount;
            public String hx_username;
            public String hx_password;
            public int email_status;
            public String pay_password;
            public int evaluate_level;
            /**
             * lng and lat are strings here, not numbers.
             */
            public String lng;
            public String lat;
        }

        public static class OrderAddedServiceBean implements Serializable {
            public String type_name;
            public double total_cost;
        }
    }
}
