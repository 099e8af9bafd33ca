/*
 * Sends feedback from the settings screen and reads back what the service stored through a test
 * endpoint that returns all feedback as a JSON data array. openFeedback logs in, opens settings
 * and then the form, and waits until the four types have arrived before returning. The tests check
 * three things: the chosen type and trimmed text are stored with the driver's id, a missing type
 * or blank text is refused with nothing stored, and offline the type group is hidden.
 */
package cn.melvirio.mibabadriver;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.junit.Test;

import java.util.concurrent.Callable;

import cn.melvirio.mibabadriver.activity.Seting_Activity;
import cn.melvirio.mibabadriver.activity.YijianActvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FeedbackTest extends AppTest {

	@Test
	public void feedbackFromSettingsIsStoredWithTheChosenType() throws Exception {
		View.generateViewId(); // another view has taken a generated id
		YijianActvity feedback = openFeedback();
		RadioGroup types = (RadioGroup) feedback.findViewById(R.id.rg);
		assertEquals("功能建议", type(types, 0).getText().toString());
		assertEquals("其他", type(types, 3).getText().toString());

		// The third button is picked so the stored type, 3, differs from its position, 2.
		type(types, 2).performClick(); // 费用问题 (id 3)
		type(feedback, R.id.et_message, "  等候费没有算进去  ");
		click(feedback, R.id.tv_login);
		waitForToast("提交成功,感谢您的反馈!");
		assertTrue(feedback.isFinishing());

		JSONArray stored = stored();
		assertEquals(1, stored.size());
		assertEquals("3", stored.getJSONObject(0).getString("feedback_type"));
		// The spaces typed around the text are gone here, so the content is trimmed before it is
		// stored.
		assertEquals("等候费没有算进去", stored.getJSONObject(0).getString("content"));
		assertEquals("1", stored.getJSONObject(0).getString("driver_id"));
	}

	@Test
	public void feedbackNeedsATypeAndText() throws Exception {
		YijianActvity feedback = openFeedback();
		type(feedback, R.id.et_message, "有问题");
		click(feedback, R.id.tv_login);
		waitForToast("请选择意见类型");

		type((RadioGroup) feedback.findViewById(R.id.rg), 0).performClick();
		type(feedback, R.id.et_message, "   ");
		click(feedback, R.id.tv_login);
		waitForToast("请输入内容");
		// Settling lets any late request finish, so the empty store below shows nothing was sent.
		settle(500);
		assertFalse(feedback.isFinishing());
		assertEquals(0, stored().size());
	}

	@Test
	public void offlineTheFormOffersNoTypes() throws Exception {
		network(false);
		YijianActvity feedback = start(YijianActvity.class, null);
		waitForToast("当前网络不可用");
		assertEquals(View.GONE, feedback.findViewById(R.id.rg).getVisibility());
	}

	private YijianActvity openFeedback() throws Exception {
		Seting_Activity settings = openSettings(login(DRIVER, PASSWORD));
		click(settings, R.id.rl_yijian);
		final YijianActvity feedback = next(settings, YijianActvity.class);
		waitFor("the feedback types", new Callable<Boolean>() {
			public Boolean call() {
				return ((RadioGroup) feedback.findViewById(R.id.rg)).getChildCount() == 4;
			}
		});
		return feedback;
	}

	private static RadioButton type(RadioGroup types, int i) {
		return (RadioButton) types.getChildAt(i);
	}

	private static JSONArray stored() throws Exception {
		return JSON.parseObject(post("http://api.example/__feedbacks", "")).getJSONArray("data");
	}
}
