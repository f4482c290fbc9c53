package com.drarotro.easycapture.core.services.General;

import com.drarotro.common.utils.Configuration;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * What the application is set up to do.
 */
@Singleton
public class AppService {

	private final Configuration configuration;

	@Inject
	public AppService(Configuration configuration) {
		this.configuration = configuration;
	}

	/** "ACCOUNTING" (validation then accounting entry) or "VIDEOCODAGE" (validation only): setting application.mode. */
	public String getApplicationMode() {
		return configuration.getString("application.mode", "ACCOUNTING");
	}
}
