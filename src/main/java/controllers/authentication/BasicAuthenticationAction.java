package controllers.authentication;

import com.drarotro.easycapture.core.dao.user.UserDAO;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.google.inject.Inject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import play.mvc.Action;
import play.mvc.Http;
import play.mvc.Result;

/**
 * HTTP Basic authentication against the users collection: the user (an OBUser, or a DMSUser)
 * is put in the context args under "user"; a request without valid credentials gets 401.
 * Stored passwords are the lowercase SHA-256 hex of the password.
 */
public class BasicAuthenticationAction extends Action.Simple {

	private final UserDAO userDAO;

	@Inject
	public BasicAuthenticationAction(UserDAO userDAO) {
		this.userDAO = userDAO;
	}

	@Override
	public CompletionStage<Result> call(Http.Context ctx) {
		OBUser user = authenticate(ctx, userDAO);
		if (user == null) {
			return CompletableFuture.completedFuture(unauthorizedResult());
		}
		ctx.args.put("user", user);
		return delegate.call(ctx);
	}

	/** The user whose Basic credentials the request carries, or null. */
	static OBUser authenticate(Http.Context ctx, UserDAO userDAO) {
		String header = ctx.request().header(Http.HeaderNames.AUTHORIZATION).orElse(null);
		if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
			return null;
		}
		String credentials;
		try {
			credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		int colon = credentials.indexOf(':');
		if (colon < 0) {
			return null;
		}
		OBUser user = userDAO.getByLogin(credentials.substring(0, colon));
		if (user == null || user.getPassword() == null
				|| !user.getPassword().equalsIgnoreCase(sha256Hex(credentials.substring(colon + 1)))) {
			return null;
		}
		return user;
	}

	static Result unauthorizedResult() {
		return unauthorized("Authentication required").withHeader(Http.HeaderNames.WWW_AUTHENTICATE, "Basic realm=\"WS\"");
	}

	private static String sha256Hex(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
