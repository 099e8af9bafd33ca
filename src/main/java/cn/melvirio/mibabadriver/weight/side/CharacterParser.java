/*
 * Lazily creates one shared pinyin converter whose output format is set in the private
 * constructor. getSelling runs a whole string through pinyin4j with no separator between
 * syllables.
 */
package cn.melvirio.mibabadriver.weight.side;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）：小写、不带声调、ü 写成 v；多音字先按 pinyin4j 的词库取词语读音
 * （重庆 chongqing、厦门 xiamen），词库里没有的取第一个读音；非汉字原样保留。
 */
public class CharacterParser {

	private static CharacterParser instance;

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Synchronized so two threads calling it first cannot build two instances.
	 */
	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * 例如 "郑州市" -> "zhengzhoushi"，"★北京" -> "★beijing"
	 */
	public String getSelling(String chs) {
		try {
			// The empty separator joins syllables directly, and true keeps characters that have no
			// pinyin in the output.
			return PinyinHelper.toHanYuPinyinString(chs, format, "", true);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// 上面的格式组合是合法的，不会走到这里
			throw new IllegalStateException(e);
		}
	}
}
