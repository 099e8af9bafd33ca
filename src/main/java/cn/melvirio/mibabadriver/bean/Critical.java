package cn.melvirio.mibabadriver.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A single record with no code/message wrapper, unlike the response beans.
 */
public class Critical implements Serializable {
    public String credUsername;// 渠道人员的id
    public String time;// String 时间
    public String content;// String内容
    public String ava;// String 头像
    public List<String> imgs;// String imgs
    public List<String> imgs2;// String imgs2
    public String nickname;// string 昵称
}
