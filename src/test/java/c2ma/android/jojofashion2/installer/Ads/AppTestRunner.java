package c2ma.android.jojofashion2.installer.Ads;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric leaves every javax.* class to the system class loader, where the
 * port's own javax.microedition classes would see the plain android.jar and a
 * second copy of the app. This runner has the sandbox load them with the app.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starts from the default configuration, so only the acquire rule below differs.
		return new MidpConfiguration(new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)));
	}

	static class MidpConfiguration extends InstrumentationConfiguration {
		MidpConfiguration(InstrumentationConfiguration.Builder b) {
			// Passes every builder setting through unchanged.
			super(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages, b.instrumentedClasses, b.classesToNotAcquire,
					b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument, b.classesToNotInstrumentRegex);
		}

		@Override
		public boolean shouldAcquire(String name) {
			// Any javax.microedition class is acquired, and whatever the default rules acquire
			// still is.
			return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
		}
	}
}
