/*
 * Shows one help article in a WebView. initViews takes the Helepbean passed as the "helepbeans"
 * extra and uses its name as the title and its id as info_id. initData then requests that article
 * with the driver id and its encoded token, and renders the HTML that comes back.
 */
package cn.melvirio.mibabadriver.activity;

import an.melvirio.appoaframework.activity.BaseActivity;
import an.melvirio.appoaframework.utils.MyUtils;

import android.webkit.WebView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.app.MyApplication;
import cn.melvirio.mibabadriver.bean.Helepbean;
import cn.melvirio.mibabadriver.utils.AESUtils;
import cn.melvirio.mibabadriver.utils.AtyUtils;
import cn.melvirio.mibabadriver.utils.MyHttpUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MesageNew extends BaseActivity {
	private WebView wb;
	
	private String info_id ;
	private Helepbean helepbeans = new Helepbean();
	
	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.layout_masagenew);
	}

	@Override
	public void initViews() {
		// The extra must be present, since its fields are read right away.
		helepbeans = (Helepbean) getIntent().getSerializableExtra("helepbeans");
		AtyUtils.initTitleBar(mActivity, true, helepbeans.name, "", false, null);
		 info_id = helepbeans.id;
		wb = (WebView) findViewById(R.id.wb);
	}

	@Override
	public void initData() {
		getmesage();
	}
	private void getmesage(){
        Map<String, String> map = new HashMap<String, String>();
        // driver_id comes from MyApplication.mID, which is set at login, and the token is that id
        // encoded.
        map.put("driver_id", MyApplication.mID);
        map.put("token",AESUtils.encode(MyApplication.mID));
        map.put("info_id", info_id);


        MyHttpUtils.request( "http://api.example/driver_appws.asmx/Get04CZZNInfo", map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
						System.out.println(response);
                        dismissDialog();
						try {

						JSONObject jsonObject = new JSONObject(response);

                            // Only code "200" renders content. The first element of data holds the
                            // HTML, which is loaded with a null base URL.
                            if(jsonObject.getString("code").equals("200")){
                                JSONArray data = jsonObject.getJSONArray("data");
                                JSONObject jsonObject2 = data.getJSONObject(0);
								String content = jsonObject2.getString("content");
								wb.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
							}else {
                                // Any other code shows the server's message instead of content.
                                MyUtils.showToast(mActivity, jsonObject.getString("message"));

							}

                       }catch (Exception e){
						   // A malformed reply or missing field lands here and shows the same
						   // network message as a failed request.
						   e.printStackTrace();
						   MyUtils.showToast(mActivity, "联网失败，请检查网络。");
						}
					}
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               dismissDialog();
                MyUtils.showToast(mActivity, "联网失败，请检查网络。");
            }
        });
    };



}
