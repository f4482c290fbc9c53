package com.drarotro.easycapture.core.services.connectors;

import com.drarotro.easycapture.core.dao.AMongoDAO;
import com.google.inject.Singleton;
import com.mongodb.client.model.Filters;

/**
 * Reads the connectors of the "connectors" collection; each document names its connector class
 * in its "type" field (e.g. "WindowsFolder").
 */
@Singleton
public class ConnectorService {

	private static final class ConnectorDAO<T> extends AMongoDAO<T> {
		ConnectorDAO(Class<T> type) {
			super("connectors", type);
		}

		T getByType() {
			return findOne(Filters.eq("type", type.getSimpleName()));
		}
	}

	/** The connector of this class, or null when none is stored. */
	public <T> T getSpecificConnector(Class<T> connectorClass) {
		return new ConnectorDAO<>(connectorClass).getByType();
	}
}
