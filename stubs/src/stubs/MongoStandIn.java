package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bson.Document;

import com.mongodb.MongoClient;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Stand-in for the MongoDB server that the application uses: an in-memory mongo-java-server on
 * this machine, filled with the seed data of stubs/data (one JSON array of documents a collection,
 * the file named after the collection).
 */
public class MongoStandIn {

	public static MongoServer start(String host, int port, String database) throws IOException {
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind(host, port);
		seed(host, server.getLocalAddress().getPort(), database);
		return server;
	}

	@SuppressWarnings("unchecked")
	private static void seed(String host, int port, String database) throws IOException {
		File[] files = new File("stubs/data").listFiles((dir, name) -> name.endsWith(".json"));
		if (files == null) {
			return;
		}
		try (MongoClient client = new MongoClient(host, port)) {
			for (File file : files) {
				String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				List<Document> documents = (List<Document>) Document.parse("{\"d\":" + json + "}").get("d");
				client.getDatabase(database).getCollection(file.getName().replace(".json", "")).insertMany(documents);
			}
		}
	}
}
