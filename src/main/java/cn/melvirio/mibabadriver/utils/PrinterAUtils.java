/*
 * Lays out an order slip on an HPRT printer by issuing text, line, barcode and bitmap commands at
 * dot coordinates taken from the activity's views. One vertical cursor, currntY, is reset at the
 * start of print and advanced by each helper, which prints relative to the cursor, adds its row
 * height and draws a full-width separator below. Helpers must therefore run in printed order, and
 * the outer frame is drawn last because its height is known only after all rows.
 */
package cn.melvirio.mibabadriver.utils;

import HPRTAndroidSDK.HPRTPrinterHelper;

import an.melvirio.appoaframework.utils.MyUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import cn.melvirio.mibabadriver.R;
import cn.melvirio.mibabadriver.activity.PrintOrderActivity;

public class PrinterAUtils {
	private PrintOrderActivity pAct;
	/**
	 * Row height for one-line and two-column rows; with the 2-dot separator each row takes 42
	 * dots.
	 */
	private final int hHeight = 40;
	/**
	 * Fixed height of an address block, whether it prints one, two or three lines.
	 */
	private final int sHeight=100;
	private final int lineWide = 2;
	private final int outWide = 570;
	private final int leftMar = 20;
	private final int topMar = 10;
	private final int totalOutHeight = 1200;
	private final int currntX=20;
	private int currntY=0;

	public PrinterAUtils(PrintOrderActivity pAct) {
		this.pAct = pAct;
	}

	public void print(){
		// If the printer is not open, only a toast is shown and no command is issued.
		if(!HPRTPrinterHelper.IsOpened()){
			ToastUtils.showToast(pAct, "打印机未连接成功");
		}else{
			// The cursor is an instance field, so without this reset a second print would start
			// below the previous slip.
			currntY=0;//初始化
			try {
				HPRTPrinterHelper.printAreaSize("0", "200", "200",
						totalOutHeight + "", "1");
				HPRTPrinterHelper.LanguageEncode = "GBK";
				HPRTPrinterHelper.Align(HPRTPrinterHelper.LEFT);
				//顶部的线
				HPRTPrinterHelper.Line("0", currntY+"", outWide+"", currntY+"", lineWide+"");
				currntY+=lineWide;
				
				//key信息开始
				//打印logo
				HPRTPrinterHelper.Expanded("0", "12",getLogoBitmap());
				// Header: logo on the left, a divider at x 284 down to y 160, barcode and order
				// number to its right; the cursor then reaches 2 + 160 = 162, and the separator
				// moves it to 164.
				HPRTPrinterHelper.Line("284", "0", "284", "160", lineWide+"");//条码左边的线
				//单号条码
				HPRTPrinterHelper.Barcode(HPRTPrinterHelper.BARCODE, HPRTPrinterHelper.code128, "2", "1", "60", "315", "12", true, "7", "0", "3", pAct.printOrderData.order.no);
				HPRTPrinterHelper.Text(HPRTPrinterHelper.TEXT, "8", "0", "305", "120",
						pAct.tv_order_no.getText().toString().trim());
				//条码下面的线
				HPRTPrinterHelper.Line("284", "106", outWide+"", "106",
						lineWide+"");
				currntY+=160;
				drawCurrentLine();
				//发货地址
				printAdd(pAct.tv_senderadd);
				//发货人信息
				printSingleText(pAct.tv_senderinfo);
				
				//收货地址
				printAdd(pAct.tv_xieadd);

				//收货人信息
				printSingleText(pAct.tv_receiverinfo);
				
				//--------------货物信息------------

				currntY+=24;
				
				HPRTPrinterHelper.Text(HPRTPrinterHelper.TEXT, "14", "0",
						"256", currntY + "",// 货物信息
						"货物信息");
				
				currntY+=40;
				//货物信息上面的线
				HPRTPrinterHelper.Line("0", currntY + "", outWide+"", currntY + "", lineWide+ "");

				//货物信息竖着的线
				HPRTPrinterHelper.Line("286", currntY + "", "286", (currntY+83) + "", lineWide+ "");
				
				//货物名称和保价
				printDoubleText(pAct.tv_good_name,pAct.tv_good_big);
				
				//货物重量和长度
				printDoubleText(pAct.tv_good_weight,pAct.tv_good_lenght);
				
				//货物服务
				printSingleText(pAct.tv_service);
				
				//货物备注
				printAdd(pAct.tv_msg);
				//竖着的线
				HPRTPrinterHelper.Line("284", currntY + "", "284", (currntY+40) + "", lineWide+ "");
				//预估价格和付款方式
				printDoubleText(pAct.tv_total_price,pAct.tv_pay_way);
				
				//费用明细
				printAdd(pAct.tv_price_detail);
				
				//--------------货物信息  over------------
				
				//--------------客服服务------------
				HPRTPrinterHelper.Expanded("0", (currntY)+"",getLogoBitmap());
				// Contact block: phone at cursor + 15 and website at cursor + 65, right of the
				// divider at x 286, with a half-width line at cursor + 49 between them.
				printText(305, currntY+10+5, ((TextView)pAct.findViewById(R.id.tv_tel)).getText().toString().trim());
				//横线和竖线
				HPRTPrinterHelper.Line("286", (currntY+49)+ "", outWide+"", (currntY+49)+ "", lineWide+ "");
				HPRTPrinterHelper.Line("286", currntY + "", "286", (currntY+100) + "", lineWide+ "");
				printText(305, currntY+50+10+5, ((TextView)pAct.findViewById(R.id.tv_web)).getText().toString().trim());
				//-------------- 客服服务 over------------
				currntY+=100;
				// Borders run from y 0 to the final cursor, enclosing every row drawn above.
				HPRTPrinterHelper.Line("0", "0", "0", currntY + "", lineWide+"");// 左底
				HPRTPrinterHelper.Line(outWide+"", "0", outWide+"", currntY+ "", lineWide+"");// 右底
				HPRTPrinterHelper.Line("0", currntY + "", outWide+"", currntY + "",
						lineWide+"");// 尾底
				
				
				// Issued last, after the frame is complete; an exception from any command lands in
				// the catch, which shows a failure toast.
				HPRTPrinterHelper.Print();
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.showToast(pAct, "打印失败");
			}
		}
		
	}
	/**
	 * 打印地址
	 * @param tv_add
	 */
	public void printAdd(TextView tv_add) throws Exception{
		String sAdd=tv_add.getText().toString().trim();
		if(sAdd.length()>23&&sAdd.length()<=46){
			String sadd1=sAdd.substring(0, 23);
			String sadd2=sAdd.substring(23, sAdd.length());
			printText(currntX, currntY + topMar, sadd1);
			printText(currntX, currntY + topMar+30, sadd2);
		}else if(sAdd.length()>46){
			String sadd1=sAdd.substring(0, 23);
			String sadd2=sAdd.substring(23, 46);
			String sadd3=sAdd.substring(46, sAdd.length());
			printText(currntX, currntY + topMar, sadd1);
			printText(currntX, currntY + topMar+30, sadd2);
			printText(currntX, currntY + topMar+60, sadd3);
		}else{
			printText(currntX, currntY + topMar, sAdd);
		}
			currntY+=sHeight;
		drawCurrentLine();
	}
	/**
	 * 打印地址(打印收货人地址)
	 * @param tv_add
	 */
	public void printAdd2(TextView tv_add) throws Exception{
		String sAdd=tv_add.getText().toString().trim();
		if(sAdd.length()>23&&sAdd.length()<=46){
			String sadd1=sAdd.substring(0, 23);
			String sadd2=sAdd.substring(23, sAdd.length());
			printText(currntX, currntY + topMar, sadd1);
			printText(currntX, currntY + topMar+30, sadd2);
		}else if(sAdd.length()>46){
			String sadd1=sAdd.substring(0, 23);
			String sadd2=sAdd.substring(23, 46);
			String sadd3=sAdd.substring(46, sAdd.length());
			printText(currntX, currntY + topMar, sadd1);
			printText(currntX, currntY + topMar+30, sadd2);
			printText(currntX, currntY + topMar+60, sadd3);
		}else{
			printText(currntX, currntY + topMar, sAdd);
		}
			currntY+=sHeight;
		drawCurrentLine();
	}
	/**
	 * Moves the cursor past the line's thickness so the next row starts below it.
	 */
	private void drawCurrentLine() throws Exception{
		HPRTPrinterHelper.Line("0", currntY + "", outWide + "", currntY + "",
				lineWide + "");
		currntY=currntY+lineWide;
	}
	/**
	 * 打印普通文字
	 * @param x x坐标
	 * @param y y坐标
	 * @param text 文字
	 */
	private void printText(int x,int y, String text) throws Exception{
		HPRTPrinterHelper
		.Text(HPRTPrinterHelper.TEXT, "8", "0", x + "",
				y + "", text);
	}
	
	/**
	 * 打印单行文字
	 * @param tv：TextView
	 */
	private void printSingleText(TextView tv) throws Exception{
		printText(currntX, currntY + topMar, tv.getText().toString().trim());
		currntY+=hHeight;
		drawCurrentLine();
	}
	/**
	 * 打印2列信息
	 * @param tv1
	 * @param tv2
	 */
	private void printDoubleText(TextView tv1,TextView tv2) throws Exception{
		printText(currntX, currntY + topMar, tv1.getText().toString().trim());
		// Second column starts at x 20 + 285 = 305, just right of the dividers at x 284–286.
		printText(currntX+285, currntY + topMar, tv2.getText().toString().trim());
		currntY+=hHeight;
		drawCurrentLine();
	}
	/**
	 * @return 返回logo位图
	 */
	public Bitmap getLogoBitmap(){
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass decodes only the bounds into outWidth and outHeight, so the full image is not
		// loaded before the sample size is known.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(MyUtils.getContext().getResources(), R.drawable.printlogo,
				options);
		options.inSampleSize = calculateInSampleSize(options, 180, 70);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(MyUtils.getContext().getResources(), R.drawable.printlogo,
				options);
	}
	/**
	 * Both loops share one counter that rises by 1 until width and then height fit, so the result
	 * meets both limits: for a 400×150 image with 180×70, width needs 3 (400/3 = 133) and height
	 * 150/3 = 50 already fits, giving 3. BitmapFactory may round non-power-of-two values down.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// 根据目标宽高计算
		while ((width / inSampleSize) > reqWidth) {
			inSampleSize++;
		}
		while ((height / inSampleSize) > reqHeight) {
			inSampleSize++;
		}

		return inSampleSize;
	}
 
}
