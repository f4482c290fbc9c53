package stubs;

import com.drarotro.common.utils.Configuration;
import com.drarotro.common.utils.ConfigurationFactory;

import play.core.server.ProdServerStart;

/**
 * Starts the MongoDB stand-in on the configured address, then the Play server.
 */
public class StartWithMongoStandIn {

	public static void main(String[] args) throws Exception {
		Configuration conf = ConfigurationFactory.getInstance().getConfiguration();
		MongoStandIn.start(conf.getString("mongodb.host", "127.0.0.1"), conf.getInt("mongodb.port", 27017),
				conf.getString("mongodb.database", "easycapture"));
		ProdServerStart.main(args);
	}
}
