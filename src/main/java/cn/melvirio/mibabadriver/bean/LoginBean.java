/*
 * Response holder for login: a result code, a message and a list of DataBean user records
 * describing the driver's account. Every field of the record is a string, including the numeric
 * and flag ones such as amount, lat, lng, status and is_verify, so callers must parse them before
 * comparing or computing.
 */
package cn.melvirio.mibabadriver.bean;

import java.io.Serializable;
import java.util.List;

public class LoginBean implements Serializable {

    public int code;
    public String message;

    /**
     * A list even though login returns one account, so readers take an element such as the first.
     */
    public List<DataBean> data;

    public static class DataBean implements Serializable {
        public String address;
        public String evaluate_level;
        public String salt;
        public String amount;
        public String id;
        public String reg_ip;
        public String area;
        public String password;
        /**
         * hx_username and hx_password are kept as separate fields from user_name and password.
         */
        public String hx_username;
        public String reg_time;
        public String nick_name;
        public String lat;
        public String mobile;
        public String device_id;
        public String status;
        public String pay_password;
        public String sex;
        public String hx_password;
        public String user_name;
        public String online_status;
        public String is_verify;
        public String driver_status;
        public String avater;
        public String lng;

        /**
         * Builds a string of all 24 fields in a fixed order, so a field added to the class must
         * also be added here to show up.
         */
        @Override
        public String toString() {
            return "DataBean [id=" + id + ", user_name=" + user_name + ", salt=" + salt
                    + ", password=" + password + ", mobile=" + mobile + ", avater=" + avater
                    + ", nick_name=" + nick_name + ", sex=" + sex + ", area=" + area
                    + ", address=" + address + ", evaluate_level=" + evaluate_level + ", amount="
                    + amount + ", status=" + status + ", driver_status=" + driver_status
                    + ", online_status=" + online_status + ", is_verify=" + is_verify
                    + ", pay_password=" + pay_password + ", hx_username=" + hx_username
                    + ", hx_password=" + hx_password + ", device_id=" + device_id + ", reg_time="
                    + reg_time + ", reg_ip=" + reg_ip + ", lng=" + lng + ", lat=" + lat + "]";
        }
    }
}
