package com.drarotro.common.utils;

import java.io.File;

import com.typesafe.config.ConfigFactory;

/**
 * Gives static code the application settings and the other configuration files of the classpath.
 */
public class ConfigurationFactory {

	private static final ConfigurationFactory INSTANCE = new ConfigurationFactory();

	public static ConfigurationFactory getInstance() {
		return INSTANCE;
	}

	public Configuration getConfiguration() {
		return new Configuration(ConfigFactory.load());
	}

	/** The given classpath file, its values overridden by the system properties. */
	public Configuration getConfWithEnv(String fileInClasspath) {
		return new Configuration(ConfigFactory.systemProperties()
				.withFallback(ConfigFactory.parseResources(fileInClasspath)).resolve());
	}

	public String getOutputConfFileInClasspath() {
		return getConfiguration().getString("app.conf.output", "output.conf");
	}

	/** The application setting, or "" (called by the output XSL files of conf/xsl). */
	public static String getSetting(String key) {
		return getInstance().getConfiguration().getString(key, "");
	}

	/** The configuration folder, which a leading "~" of a configured path stands for. */
	public File getBaseConfigPath() {
		return new File(getConfiguration().getString("app.conf.basePath", "conf"));
	}
}
