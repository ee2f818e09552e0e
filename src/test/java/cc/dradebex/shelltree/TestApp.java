/*
 * Test application that clears static state left over from the previous test in the same sandbox,
 * then runs the normal start-up.
 */
package cc.dradebex.shelltree;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.exception.InitException;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Robolectric keeps one class loader per sandbox, so ARouter's statics survive from the previous
 * test, as does AppContext's: forget them before ShellTreeApplication.onCreate runs ARouter.init again.
 */
public class TestApp extends ShellTreeApplication {
	@Override
	public void onCreate() {
		try {
			// Cleared first, so that super.onCreate sets appContext afresh.
			java.lang.reflect.Field context = cc.dradebex.common.AppContext.class.getDeclaredField("appContext");
			context.setAccessible(true);
			context.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		try {
			ARouter.getInstance().destroy();
			// destroy throws InitException when ARouter was never initialized, which is the case
			// in a sandbox's first test.
			LogisticsCenter.suspend();
		} catch (InitException firstTestInThisSandbox) {
			// nothing to forget
		}
		super.onCreate();
	}
}
