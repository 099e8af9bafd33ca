/*
 * Turns JSON arrays from the server into bean lists through a lazily created singleton. Each
 * method walks the array in order, copies named string fields into one new bean per element and
 * returns the list. An empty array gives an empty list, and a missing key or wrong type makes
 * org.json throw JSONException, which aborts the whole parse instead of skipping that element.
 */
package cn.melvirio.mibabadriver.utils;

import cn.melvirio.mibabadriver.bean.Accountbean;
import cn.melvirio.mibabadriver.bean.PinjiaBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProtocol {
	private static MyProtocol protocol;

	private MyProtocol() {
	}

	/**
	 * Synchronized so two threads calling at the same time cannot both see null and create two
	 * instances.
	 */
	public static synchronized MyProtocol instance() {
		if (protocol == null) {
			protocol = new MyProtocol();
		}
		return protocol;
	}

	public List<Accountbean> getmimgBeans(JSONArray jsonArray)
			throws JSONException {
		List<Accountbean> accountBeans = new ArrayList<Accountbean>();
		for (int i = 0; i < jsonArray.length(); i++) {
			Accountbean accountBean = new Accountbean();
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			accountBean.id = jsonObject.getString("id");
			accountBean.o_time = jsonObject.getString("o_time");
			accountBean.o_description = jsonObject.getString("o_description");
			accountBeans.add(accountBean);
			// Prints the running list size after each element, e.g. 1, 2, 3 for a three-element
			// array.
			System.out.println(accountBeans.size());
		}
		return accountBeans;
	}

	public List<PinjiaBean> getpingjialist(JSONArray jsonArray)
			throws JSONException {
		List<PinjiaBean> pinjiaBeans = new ArrayList<PinjiaBean>();
		JSONObject jsonObject = null;
		JSONObject itemObject = null;
		JSONArray imgUrlArray = null;
		JSONArray userInfoArray = null;
		List<PinjiaBean.Img_url> img_urls = null;
		List<PinjiaBean.User_info> user_infos = null;
		// Every element must carry img_url and user_info arrays; new inner lists are built per
		// element so beans never share them, while the outer variables are only reused scratch
		// references.
		for (int i = 0; i < jsonArray.length(); i++) {
			jsonObject = jsonArray.getJSONObject(i);
			PinjiaBean pinjiabean = new PinjiaBean();
			pinjiabean.id = jsonObject.getString("id");
			pinjiabean.add_time = jsonObject.getString("add_time");
			pinjiabean.content = jsonObject.getString("content");
			imgUrlArray = jsonObject.getJSONArray("img_url");
			img_urls = new ArrayList<PinjiaBean.Img_url>();
			for (int j = 0; j < imgUrlArray.length(); j++) {
				itemObject = imgUrlArray.getJSONObject(j);
				PinjiaBean.Img_url imguri = new PinjiaBean.Img_url();
				imguri.thumb_path = itemObject.getString("thumb_path");
				imguri.original_path = itemObject.getString("original_path");
				img_urls.add(imguri);
			}
			pinjiabean.img_url = img_urls;
			userInfoArray = jsonObject.getJSONArray("user_info");
			user_infos = new ArrayList<PinjiaBean.User_info>();
			for (int j = 0; j < userInfoArray.length(); j++) {
				itemObject = userInfoArray.getJSONObject(j);
				PinjiaBean.User_info user_info = new PinjiaBean.User_info();
				user_info.avatar = itemObject.getString("avatar");
				user_info.nick_name = itemObject.getString("nick_name");
				user_infos.add(user_info);
			}
			pinjiabean.user_info = user_infos;
			pinjiaBeans.add(pinjiabean);
		}
		return pinjiaBeans;
	}

}
