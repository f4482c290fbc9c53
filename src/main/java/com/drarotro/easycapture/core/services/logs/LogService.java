package com.drarotro.easycapture.core.services.logs;

import com.drarotro.easycapture.core.dao.AMongoDAO;
import com.drarotro.easycapture.core.model.logs.Log;
import com.google.inject.Singleton;

import play.Logger;

/**
 * Records the activity log in the "logs" collection and in the application log.
 */
@Singleton
public class LogService {

	private static final class LogDAO extends AMongoDAO<Log> {
		LogDAO() {
			super("logs", Log.class);
		}
	}

	private final LogDAO logDAO = new LogDAO();

	public void sendAddLog(Log log) {
		Logger.info(log.toString());
		logDAO.save(log);
	}
}
