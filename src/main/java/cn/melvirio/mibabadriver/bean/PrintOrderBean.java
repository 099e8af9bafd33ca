/*
 * Carries a response with a numeric code, a message and a data part that pairs one order record
 * with a list of service entries, each holding a type name and a cost. Every value other than code
 * is a String, and there is no logic.
 */
package cn.melvirio.mibabadriver.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 描述:打印注单数据
 */
public class PrintOrderBean implements Serializable {

    public int code;
    public String message;
    public DataBean data;

    public static class DataBean implements Serializable {
        public OrderInfo order;
        public List<ServiceInfo> servicer;
    }

    public static class ServiceInfo implements Serializable {
        public String type_name;
        public String total_cost;
    }

    public static class OrderInfo implements Serializable {
        public String no;
        public String freight_cost;
        public String begin_name;
        public String begin_mobile;
        public String begin_address;
        public String end_name;
        public String end_mobile;
        public String end_address;
        public String msg_driver;
        public String cargo_name;
        public String cargo_weight;
        public String cargo_volume;
        public String cargo_length;
        /**
         * Costs here and in ServiceInfo are Strings, so no number format is enforced.
         */
        public String total_cost;
        public String poclear;
    }

}
