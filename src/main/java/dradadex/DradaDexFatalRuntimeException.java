package dradadex;

/**
 * Thrown when DradaDex cannot go on, e.g. a configuration value that is missing or wrong.
 */
public class DradaDexFatalRuntimeException extends RuntimeException {

	public DradaDexFatalRuntimeException(String message) {
		super(message);
	}
}
