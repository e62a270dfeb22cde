package dradadex;

/**
 * Thrown by a statistics call. Code 1: no such statistic; code 2: the operation is not allowed
 * on it (e.g. a read-only value written).
 */
public class DradaDexStatsException extends Exception {

	public static final int NO_SUCH_STATISTIC = 1;
	public static final int NOT_ALLOWED = 2;

	private final int code;

	public DradaDexStatsException(String name, int code) {
		super((code == NO_SUCH_STATISTIC ? "No such statistic: " : "Operation not allowed on statistic: ") + name);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
