/*
 * Base for controller tests: before each test class it starts an in-memory Mongo server seeded
 * with data, points the mongodb.port setting at it and starts the Play application. The call
 * methods send fake requests through that application, by default with Basic credentials
 * admin:admin.
 */
package controllers;

import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.fasterxml.jackson.databind.JsonNode;
import com.typesafe.config.ConfigFactory;

import de.bwaldvogel.mongo.MongoServer;
import play.Application;
import play.inject.guice.GuiceApplicationBuilder;
import play.mvc.Http;
import play.mvc.Result;
import play.test.Helpers;
import stubs.MongoStandIn;

/**
 * Each test class gets the application on a new Mongo stand-in filled with the seed data.
 */
public abstract class WithServer {

	protected static Application app;
	private static MongoServer mongo;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port; the bound port is read back on the next line.
		mongo = MongoStandIn.start("127.0.0.1", 0, "easycapture");
		System.setProperty("mongodb.port", String.valueOf(mongo.getLocalAddress().getPort()));
		// Drops cached configuration so the application built next sees the mongodb.port property
		// just set.
		ConfigFactory.invalidateCaches();
		app = new GuiceApplicationBuilder().build();
		Helpers.start(app);
	}

	@AfterClass
	public static void stopServer() {
		Helpers.stop(app);
		mongo.shutdownNow();
	}

	protected static Result call(String method, String uri, JsonNode body) {
		return call(method, uri, body, "admin:admin");
	}

	protected static Result call(String method, String uri, JsonNode body, String credentials) {
		Http.RequestBuilder request = Helpers.fakeRequest(method, uri);
		if (credentials != null) {
			// A null credentials string sends no Authorization header, for testing unauthenticated
			// access.
			request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes()));
		}
		if (body != null) {
			request.bodyJson(body);
		}
		return Helpers.route(app, request);
	}
}
