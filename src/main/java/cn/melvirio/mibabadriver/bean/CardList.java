/*
 * Response holder for a list of card issuers with name, type, image, website and service phone per
 * entry.
 */
package cn.melvirio.mibabadriver.bean;

import java.io.Serializable;
import java.util.List;

public class CardList implements Serializable {

    /**
     * code is a String here, so compare it with equals.
     */
    public String code;
    public String message;

    public List<DataBean> data;

    public static class DataBean implements Serializable {
        public String website;
        public String img;
        public String kf_phone;
        public String id;
        public String type;
        public String name;
    }
}
