/*
 * Keeps one MongoClient for the process and reuses it while the configured host and port stay the
 * same. When they change, the old client is closed and a new one is opened. The settings and the
 * database name are read again on each call.
 */
package com.drarotro.common.utils;

import java.net.UnknownHostException;

import com.mongodb.MongoClient;
import com.mongodb.client.MongoDatabase;

/**
 * The application's MongoDB database, as the settings name it.
 */
public class MongoUtil {

	private static MongoClient client;
	private static String clientKey;

	public static synchronized MongoDatabase getAppMongoDatabase() throws UnknownHostException {
		Configuration conf = ConfigurationFactory.getInstance().getConfiguration();
		String host = conf.getString("mongodb.host", "127.0.0.1");
		int port = conf.getInt("mongodb.port", 27017);
		String key = host + ":" + port;
		if (client == null || !key.equals(clientKey)) {
			if (client != null) {
				client.close();
			}
			client = new MongoClient(host, port);
			clientKey = key;
		}
		return client.getDatabase(conf.getString("mongodb.database", "easycapture"));
	}
}
