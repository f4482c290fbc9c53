package com.drarotro.easycapture.core.dao.licence;

public class LicencesInfoDAOUtil {

	private LicencesInfoDAOUtil() {
	}

	/** Counts one more interpreted document; false when the licence does not allow it. */
	public static boolean increaseNbDoc(LicencesInfoDAO licencesInfoDAO) {
		try {
			return licencesInfoDAO.increaseNbDoc() > 0;
		} catch (RuntimeException e) {
			return false;
		}
	}
}
