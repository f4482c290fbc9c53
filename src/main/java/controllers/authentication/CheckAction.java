/*
 * Lets a request through to the delegate only when its Basic credentials pass
 * BasicAuthenticationAction.authenticate; otherwise it answers with that class's 401 result.
 */
package controllers.authentication;

import com.drarotro.easycapture.core.dao.user.UserDAO;
import com.google.inject.Inject;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import play.mvc.Action;
import play.mvc.Http;
import play.mvc.Result;

/**
 * Checks the HTTP Basic credentials like BasicAuthenticationAction, without putting the user in
 * the context.
 */
public class CheckAction extends Action.Simple {

	private final UserDAO userDAO;

	@Inject
	public CheckAction(UserDAO userDAO) {
		this.userDAO = userDAO;
	}

	@Override
	public CompletionStage<Result> call(Http.Context ctx) {
		// The matched user is thrown away, so later actions can't read it from ctx.args; they only
		// know the credentials matched.
		if (BasicAuthenticationAction.authenticate(ctx, userDAO) == null) {
			return CompletableFuture.completedFuture(BasicAuthenticationAction.unauthorizedResult());
		}
		return delegate.call(ctx);
	}
}
