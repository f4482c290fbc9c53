/*
 * Declares the Guice bindings: two actors by name, the DMS service interface bound to its folder
 * implementation, and one shared Configuration built over the Typesafe config.
 */
import com.drarotro.common.utils.Configuration;
import com.drarotro.easycapture.core.actors.DMSAbsorptionActor;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.drarotro.easycapture.core.workflow.output.controllers.OutputActor;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.typesafe.config.Config;

import play.libs.akka.AkkaGuiceSupport;
import stubs.dms.FolderDMSService;

/**
 * The Guice bindings of the application, loaded by Play.
 */
public class Module extends AbstractModule implements AkkaGuiceSupport {

	@Override
	protected void configure() {
		// bindActor creates the actor and binds its ActorRef under this name, so injection points
		// ask for it with @Named and the same string.
		bindActor(OutputActor.class, "OutputActor");
		bindActor(DMSAbsorptionActor.class, "DMSAbsorption");
		// Every injection of IDMSService, including the DMSAbsorptionActor constructor, gets a
		// FolderDMSService.
		bind(IDMSService.class).to(FolderDMSService.class);
	}

	@Provides
	@Singleton
	Configuration configuration(Config config) {
		return new Configuration(config);
	}
}
