package src;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never loads javax.* classes in its sandbox, so the MIDP stand-ins there would be
 * linked against the plain Android jar. This runner has the sandbox load them under the name
 * midp.lcdui.* instead (the build copies their class files there) and remaps every reference.
 */
public class GameTestRunner extends RobolectricTestRunner {

	static final String[] LCDUI = { "CwaActivity", "Canvas", "Graphics", "Font", "Image" };

	public GameTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(
				super.createClassLoaderConfig(method));
		for (String c : LCDUI) {
			b.addClassNameTranslation("javax.microedition.lcdui." + c, "midp.lcdui." + c);
		}
		b.addInstrumentedPackage("javax.microedition.lcdui.");
		b.addInstrumentedPackage("src.");
		b.addInstrumentedPackage("com.tom.pkgame.");
		return b.build();
	}
}
