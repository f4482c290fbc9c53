package com.drarotro.easycapture.core.services.General;

import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Reads and changes the application information.
 */
@Singleton
public class AppInformationService {

	private final AppInformationDAO appInformationDAO;

	@Inject
	public AppInformationService(AppInformationDAO appInformationDAO) {
		this.appInformationDAO = appInformationDAO;
	}

	public AppInformation getAppInformation() {
		return appInformationDAO.getAppInformation();
	}

	/** Makes that document type the default one, storing the application information if there was none. */
	public void changeDefaultDocType(String documentTypeID) {
		AppInformation appInformation = appInformationDAO.getAppInformation();
		if (appInformation == null) {
			appInformation = new AppInformation();
		}
		appInformation.setDefaultDocumentType(documentTypeID);
		appInformationDAO.save(appInformation);
	}
}
