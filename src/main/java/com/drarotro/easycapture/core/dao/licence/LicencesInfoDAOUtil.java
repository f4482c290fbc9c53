package com.drarotro.easycapture.core.dao.licence;

public class LicencesInfoDAOUtil {

	private LicencesInfoDAOUtil() {
	}

	/** Counts one more interpreted document; false when the licence does not allow it. */
	public static boolean increaseNbDoc(LicencesInfoDAO licencesInfoDAO) {
		throw new UnsupportedOperationException("issue #4");
	}
}
