package com.norsalin.ipcam;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

/**
 * Robolectric, with the app's System.exit kept inside the host: Robolectric ends every test with
 * Application.onTerminate, where BabyMonitorApp exits the process. The exit is recorded in the
 * system property "app.exit" instead (see exitRequested).
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	/** Whether the app asked to exit since the last call; clears the record. */
	public static boolean exitRequested() {
		return System.clearProperty("app.exit") != null;
	}

	public static void exit(int status) {
		System.setProperty("app.exit", String.valueOf(status));
	}

	@Override
	protected Collection<Interceptor> findInterceptors() {
		List<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
		interceptors.add(new ExitInterceptor());
		return interceptors;
	}

	public static class ExitInterceptor extends Interceptor {
		public ExitInterceptor() {
			super(new MethodRef("java.lang.System", "exit"));
		}

		@Override
		public Function<Object, Object> handle(MethodSignature signature) {
			return (theClass, value, params) -> {
				exit((Integer) params[0]);
				return null;
			};
		}

		@Override
		public MethodHandle getMethodHandle(String methodName, MethodType type) throws NoSuchMethodException, IllegalAccessException {
			return MethodHandles.lookup().findStatic(AppTestRunner.class, "exit", type);
		}
	}
}
