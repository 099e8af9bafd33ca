package HPRTAndroidSDK;

// Stand-in for the HPRT label printer SDK (CPCL): there is no printer here. PortOpen() opens a named
// port; while it is open every command is recorded as a readable CPCL-like text line; Print() writes
// the label's lines (ending with "PRINT") to the file named by system property "hprt.output"
// (appended, UTF-8) or to System.out, then clears the record. Commands throw Exception when no
// port is open.

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class HPRTPrinterHelper {

	public static final String LEFT = "LEFT";
	public static final String BARCODE = "BARCODE";
	public static final String code128 = "128";
	public static final String TEXT = "T";

	/** 文字编码 (真机按此编码发送; 这里只记在标签头里) */
	public static String LanguageEncode = "GBK";

	private static String port;
	private static final List<String> commands = new ArrayList<String>();

	/** 打开端口; portSetting为空时失败. 返回0成功, -1失败 */
	public static synchronized int PortOpen(String portSetting) {
		if (portSetting == null || portSetting.trim().length() == 0) {
			return -1;
		}
		port = portSetting;
		commands.clear();
		return 0;
	}

	public static synchronized void PortClose() {
		port = null;
		commands.clear();
	}

	public static synchronized boolean IsOpened() {
		return port != null;
	}

	private static void add(String line) throws Exception {
		if (port == null) {
			throw new Exception("HPRT printer port not open");
		}
		commands.add(line);
	}

	/** 标签头: ! offset hDpi vDpi height qty */
	public static synchronized void printAreaSize(String offset, String hDpi, String vDpi, String height, String qty)
			throws Exception {
		add("! " + offset + " " + hDpi + " " + vDpi + " " + height + " " + qty);
	}

	public static synchronized void Align(String align) throws Exception {
		add(align);
	}

	public static synchronized void Line(String x0, String y0, String x1, String y1, String width) throws Exception {
		add("LINE " + x0 + " " + y0 + " " + x1 + " " + y1 + " " + width);
	}

	/** 图片: 记录位置和尺寸 */
	public static synchronized void Expanded(String x, String y, Bitmap bitmap) throws Exception {
		if (bitmap == null) {
			throw new Exception("HPRT Expanded: no bitmap");
		}
		add("EXPANDED-GRAPHICS " + bitmap.getWidth() + "x" + bitmap.getHeight() + " " + x + " " + y);
	}

	public static synchronized void Barcode(String command, String type, String width, String ratio, String height,
			String x, String y, boolean underText, String font, String size, String offset, String data)
			throws Exception {
		if (underText) {
			add("BARCODE-TEXT " + font + " " + size + " " + offset);
		}
		add(command + " " + type + " " + width + " " + ratio + " " + height + " " + x + " " + y + " " + data);
		if (underText) {
			add("BARCODE-TEXT OFF");
		}
	}

	public static synchronized void Text(String command, String font, String size, String x, String y, String data)
			throws Exception {
		add(command + " " + font + " " + size + " " + x + " " + y + " " + data);
	}

	/** 打印: 输出记录的指令并清空 */
	public static synchronized void Print() throws Exception {
		add("PRINT");
		StringBuilder sb = new StringBuilder();
		sb.append("; HPRT port ").append(port).append(", encoding ").append(LanguageEncode).append('\n');
		for (String line : commands) {
			sb.append(line).append('\n');
		}
		commands.clear();
		String out = System.getProperty("hprt.output");
		if (out == null || out.length() == 0) {
			PrintStream ps = System.out;
			ps.print(sb);
			ps.flush();
		} else {
			try (Writer w = new OutputStreamWriter(new FileOutputStream(out, true), "UTF-8")) {
				w.write(sb.toString());
			}
		}
	}
}
