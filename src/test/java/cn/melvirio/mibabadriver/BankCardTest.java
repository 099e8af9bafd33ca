/*
 * Drives the bank-card screens through the running app and the test service: the card list opened
 * from the third home tab, its edit mode with per-row delete buttons, the add-card form with its
 * validation toasts and bank picker, and the colours the row adapter draws. The tests assume one
 * seeded card. They check both what the screens show and, by posting straight to the list
 * endpoint, what the service stored.
 */
package cn.melvirio.mibabadriver;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import cn.melvirio.mibabadriver.activity.AddBankActivity;
import cn.melvirio.mibabadriver.activity.ChooseBankActivity;
import cn.melvirio.mibabadriver.bean.BankCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver's bank cards; delete one, add one. */
public class BankCardTest extends AppTest {

	/**
	 * Endpoint the tests post to directly, skipping the screens, to read back the stored cards as
	 * JSON text.
	 */
	private static final String LIST = API + "Get04BankinfoList";

	@Test
	public void deleteTheCardInEditModeThenAddAnother() throws Exception {
		MainActivity home = login(DRIVER, PASSWORD);
		click(openTab(home, 2), R.id.ll_love);
		final ChooseBankActivity banks = next(home, ChooseBankActivity.class);
		final ListView cards = (ListView) banks.findViewById(R.id.lv_bank_cards);
		// The list fills from the service after the screen opens, so the row count is polled
		// rather than read at once.
		waitFor("the seeded card", () -> cards.getChildCount() == 1);
		assertEquals("中国工商银行", text(cards.getChildAt(0), R.id.tv_bankcard_name));
		assertEquals("尾号6789", text(cards.getChildAt(0), R.id.tv_bankcard_num));
		// The card icon also loads later; this expected colour belongs to the seeded bank and
		// differs from the one checked after the new card is added.
		waitForImage((ImageView) cards.getChildAt(0).findViewById(R.id.iv_bankcard_image), 0xC0392B);
		assertEquals(View.GONE, banks.findViewById(R.id.iv_add_bankcard).getVisibility());

		click(banks, R.id.tv_title_bar_menu); // 编辑
		assertEquals("完成", text(banks, R.id.tv_title_bar_menu));
		waitFor("the delete button", () -> cards.getChildAt(0).findViewById(R.id.tv_bankcard_delete).getVisibility() == View.VISIBLE);
		cards.getChildAt(0).findViewById(R.id.tv_bankcard_delete).performClick();
		waitForToast("删除成功");
		// Row removal and the add button's visibility only change after the delete reply arrives,
		// so both are waited on together.
		waitFor("no cards, the add button", () -> cards.getChildCount() == 0
				&& banks.findViewById(R.id.iv_add_bankcard).getVisibility() == View.VISIBLE);

		click(banks, R.id.iv_add_bankcard);
		final AddBankActivity add = next(banks, AddBankActivity.class);
		type(add, R.id.et_addbank_name, "张建国");
		type(add, R.id.et_addbank_num, "6225880212345678");
		chooseBank(add, "招商银行");
		click(add, R.id.btn_addbank_ok);
		waitForToast("添加成功");
		back(add, banks);

		waitFor("the new card", () -> cards.getChildCount() == 1 && "招商银行".equals(text(cards.getChildAt(0), R.id.tv_bankcard_name)));
		assertEquals("尾号5678", text(cards.getChildAt(0), R.id.tv_bankcard_num));
		waitForImage((ImageView) cards.getChildAt(0).findViewById(R.id.iv_bankcard_image), 0xE74C3C);
		assertEquals("编辑", text(banks, R.id.tv_title_bar_menu));
		// The service itself must now hold the new number, holder name and bank id 5, and must no
		// longer hold the deleted seeded number.
		String stored = post(LIST, "driver_id=1");
		assertTrue(stored, stored.contains("\"no\":\"6225880212345678\"") && stored.contains("\"name\":\"张建国\"")
				&& stored.contains("\"bankinfo_id\":\"5\"") && !stored.contains("6222020202026789"));
	}

	@Test
	public void addingChecksNameNumberAndBankAndShowsTheServiceRefusal() throws Exception {
		AddBankActivity add = start(AddBankActivity.class, null);
		click(add, R.id.btn_addbank_ok);
		waitForToast("请输入姓名");
		type(add, R.id.et_addbank_name, "张建国");
		click(add, R.id.btn_addbank_ok);
		waitForToast("请输入卡号");
		// One digit short of the 16-digit number used next, so it is refused as a wrong number.
		type(add, R.id.et_addbank_num, "622202020202678"); // 15 digits
		click(add, R.id.btn_addbank_ok);
		waitForToast("请输入正确的卡号");
		type(add, R.id.et_addbank_num, "6222020202026789");
		click(add, R.id.btn_addbank_ok);
		waitForToast("请选择银行");

		chooseBank(add, "中国工商银行");
		// Every form check now passes, so this refusal comes from the service, because the number
		// is the seeded card's.
		click(add, R.id.btn_addbank_ok); // the seeded card's number
		waitForToast("该银行卡已绑定");
		assertFalse(add.isFinishing());
		assertEquals(1, count(post(LIST, "driver_id=1"), "\"no\""));
	}

	@Test
	public void editModeTurnsOffAndTappingACardReturnsIt() throws Exception {
		ChooseBankActivity banks = start(ChooseBankActivity.class, null);
		final ListView cards = (ListView) banks.findViewById(R.id.lv_bank_cards);
		waitFor("the seeded card", () -> cards.getChildCount() == 1);
		click(banks, R.id.tv_title_bar_menu);
		waitFor("delete mode", () -> cards.getChildAt(0).findViewById(R.id.tv_bankcard_delete).getVisibility() == View.VISIBLE);
		click(banks, R.id.tv_title_bar_menu); // 完成
		assertEquals("编辑", text(banks, R.id.tv_title_bar_menu));
		waitFor("no delete buttons", () -> cards.getChildAt(0).findViewById(R.id.tv_bankcard_delete).getVisibility() == View.GONE);

		// Outside edit mode, a tap finishes the screen with RESULT_OK and puts the card in the
		// CHOOSE_BANK_CARD extra as a Serializable.
		cards.performItemClick(cards.getChildAt(0), 0, 0);
		assertTrue(banks.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(banks).getResultCode());
		BankCard.DataBean card = (BankCard.DataBean) shadowOf(banks).getResultIntent().getSerializableExtra("CHOOSE_BANK_CARD");
		assertEquals("6222020202026789", card.no);
	}

	/** Taps 开户银行 and picks the bank from the list the service gives. */
	private void chooseBank(final AddBankActivity add, String bank) throws Exception {
		// The picker opens in a separate window, so every window of the activity is searched for a
		// shown list.
		click(add, R.id.ll_addbank_choose);
		// A one-element array lets the lambda record the found list, because captured locals must
		// be effectively final.
		final ListView[] banks = new ListView[1];
		waitFor("the bank list", () -> {
			for (View w : windows(add)) {
				View lv = w.findViewById(R.id.lv_bottom_list);
				if (lv != null && lv.isShown()) banks[0] = (ListView) lv;
			}
			return banks[0] != null && banks[0].getChildCount() == 6;
		});
		// Each picker row is a TextView. The row whose text equals the wanted bank is clicked; if
		// none matches, the final assertion fails.
		for (int i = 0; i < banks[0].getChildCount(); i++)
			if (bank.equals(((TextView) banks[0].getChildAt(i)).getText().toString())) banks[0].performItemClick(banks[0].getChildAt(i), i, i);
		assertEquals(bank, text(add, R.id.tv_addbank_choose));
	}

	/**
	 * Counts matches by splitting. The limit -1 keeps trailing empty pieces, so each match adds
	 * exactly one piece; for example "a,b," split on "," gives three pieces, count 2. The part is
	 * read as a regular expression.
	 */
	private static int count(String s, String part) {
		return s.split(part, -1).length - 1;
	}

	@Test
	public void aReusedRowIsColouredForItsOwnPosition() throws Exception {
		post(API + "Get04BankinfoAdd", "driver_id=1&name=张建国&no=6225880212345678&bankinfo_id=5");
		MainActivity home = login(DRIVER, PASSWORD);
		click(openTab(home, 2), R.id.ll_love);
		final ListView cards = (ListView) next(home, ChooseBankActivity.class).findViewById(R.id.lv_bank_cards);
		waitFor("two cards", () -> cards.getChildCount() == 2);
		int first = colour(cards.getChildAt(0)), second = colour(cards.getChildAt(1));
		assertTrue(first != second);
		// Asks for position 1 while handing in row 0's view to reuse; the recycled view must take
		// position 1's colour instead of keeping row 0's.
		assertEquals(second, colour(cards.getAdapter().getView(1, cards.getChildAt(0), cards)));
	}

	/**
	 * Samples the centre pixel of the row background's bitmap; the cast requires that background
	 * to be a BitmapDrawable.
	 */
	private int colour(View row) {
		Bitmap b = ((BitmapDrawable) row.findViewById(R.id.ll_bankcard).getBackground()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}
}
