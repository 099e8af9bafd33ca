/*
 * Response holder for the about page: a result code, a message and a list of DataBean entries
 * carrying driver-side title, service phone, logo, terms, email, account and description strings.
 */
package cn.melvirio.mibabadriver.bean;

import java.io.Serializable;
import java.util.List;

public class AboutUsBean implements Serializable {

    public int code;
    public String message;

    /**
     * A list, so readers pick an entry, usually the first.
     */
    public List<DataBean> data;

    public static class DataBean implements Serializable {
        public String driver_title;
        public String driver_kfPhone;
        public String driver_logo;
        public String driver_zcxy;
        public String driver_email;
        public String driver_weixin_gzh;
        public String driver_description;
        public String driver_aboutUs;
    }
}
