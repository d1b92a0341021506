package de.weekli.weekliwebwidgets.services;

/**
 * Stand-in: the Weekli web widget library is not served anywhere we can get it. This keeps only
 * what the app calls: the single service and the app context it is given.
 */
public class WISWeekliService {

	public interface ApplicationContext {

		String weekliAccessTokenSecret();

		String uniqueUserId();

		void setAccessTokenFailedWithError(int error, String message);
	}

	private static final WISWeekliService mInstance = new WISWeekliService();

	private ApplicationContext mApplicationContext;

	public static WISWeekliService getInstance() {
		return mInstance;
	}

	public void setApplicationContext(ApplicationContext context) {
		mApplicationContext = context;
	}

	public ApplicationContext getApplicationContext() {
		return mApplicationContext;
	}
}
