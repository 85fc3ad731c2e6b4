/*
 * Static debug and error logging calls that take a tag and a message.
 */
package myapps.thunder;

public class TLog {

	private static final boolean LOGS_ENABLED = false;

	public static void d(String TAG, String msg) {
	}

	public static void e(String TAG, String msg) {
	}
}
