/*
 * Response holder for an order list: a result code, a message and a list of DataBean orders. Each
 * order carries event times as strings, numeric codes, costs and distances as doubles, cargo
 * measurements, the ordering user and added services. QiangDanAdapter builds each list row from
 * its status, order_poclear, flag, type4, addresses, cargo fields, total_distance and both costs.
 */
package cn.melvirio.mibabadriver.bean;

import java.io.Serializable;
import java.util.List;

public class OrderBean implements Serializable {

    public int code;
    public String message;

    public List<DataBean> data;

    public static class DataBean implements Serializable {
        public int id;
        public String no;
        public String jh_time;
        public String jd_time;
        public String wc_time;
        public String sd_time;
        public String qs_time;
        /**
         * QiangDanAdapter prints pv_time as the time the vehicle is needed.
         */
        public String pv_time;
        public String xd_time;
        public int user_id;
        public int ct_id;
        public int ct_s_id;

        public UserInfoBean user_info;
        public int pv_way;
        /**
         * QiangDanAdapter labels 1 to 6 as pending, accepted, picked up, delivered, signed for and
         * completed; other values get no label.
         */
        public int status;
        /**
         * QiangDanAdapter labels 1 to 4 as pay now, pay on delivery, monthly account and online
         * payment.
         */
        public int order_poclear;
        public int cargo_type_id;
        public String cargo_type_name;
        public double estimated_total_distance;
        public double estimated_cost;
        public int p_type_id;
        public int type;
        public int exc_status;
        /**
         * In QiangDanAdapter, 1 and 2 keep the refuse button visible and 3 hides it, and each
         * value has its own icon.
         */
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
        /**
         * address_x is the unloading address and address_z the loading address, going by the
         * labels QiangDanAdapter puts before each.
         */
        public String address_x;
        public String address_z;
        public double total_distance;
        /**
         * Above zero it is shown as a fixed price in place of total_cost; zero or less selects the
         * estimate.
         */
        public double total_cost_diy;
        public int accept_status;
        /**
         * Read only when flag is 1, where 1 selects the large icon.
         */
        public int type4;
        public String cargo_name;
        /**
         * Weight, length and volume print as tons, meters and cubic meters in QiangDanAdapter's
         * cargo line.
         */
        public double cargo_weight;
        public double cargo_length;
        public double cargo_volume;
        public int subscribe_vt_id;
        /**
         * Each entry names an added service and its cost.
         */
        public List<OrderAddedServiceBean> order_addedService;

        /**
         * Profile of the user who placed the order, holding the same fields as
         * Order.DataBean.UserInfoBean.
         */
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
            public String lng;
            public String lat;
        }

        public static class OrderAddedServiceBean implements Serializable {
            public String type_name;
            public double total_cost;
        }
    }
}
