package dradadex;

import dradadex.util.DradadexConfigurator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Test helper: the default configuration as DradadexConfigurator -printdefault prints it, and
 * other files, in one temporary folder per JVM.
 */
public class TestFiles {

	private static File folder;
	private static File defaultConfig;

	/** The printed default configuration, made once per JVM through the configurator's own print path. */
	public static synchronized File defaultConfigFile() {
		if (defaultConfig == null) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			PrintStream out = System.out;
			System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
			try {
				Method print = DradadexConfigurator.class.getDeclaredMethod("printDefaultConfigulationFile");
				print.setAccessible(true);
				print.invoke(new DradadexConfigurator());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			} finally {
				System.setOut(out);
			}
			defaultConfig = writeFile("dradadex.xml", bytes.toString(StandardCharsets.UTF_8));
		}
		return defaultConfig;
	}

	/** The default configuration, with no private file. */
	public static DradaDexConfig defaultConfig() {
		return new DradaDexConfig(defaultConfigFile().getPath(), null);
	}

	/** A file of that name and text in the temporary folder. */
	public static synchronized File writeFile(String name, String text) {
		try {
			if (folder == null) {
				folder = Files.createTempDirectory("dradadex").toFile();
				folder.deleteOnExit();
			}
			File file = new File(folder, name);
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
			file.deleteOnExit();
			return file;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
