package an.melvirio.appoaframework.utils;

// Stand-in for the maker's framework (an.melvirio.appoaframework): run work off / on the main thread.

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

	/** 在子线程执行 */
	public static void runInThread(Runnable task) {
		new Thread(task).start();
	}

	/** 在主线程执行 */
	public static void runUIThread(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}
}
