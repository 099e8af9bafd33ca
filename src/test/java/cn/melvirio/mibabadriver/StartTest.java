package cn.melvirio.mibabadriver;

import org.junit.Test;

import cn.melvirio.mibabadriver.activity.LoginAcyivity;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

	@Test
	public void freshInstallGoesFromSplashToLogin() throws Exception {
		LoginAcyivity login = openLogin();
		assertEquals("", text(login, R.id.et_username));
	}

	@Test
	public void loginOpensHome() throws Exception {
		MainActivity home = login(DRIVER, PASSWORD);
		settle(2000);
	}
}
