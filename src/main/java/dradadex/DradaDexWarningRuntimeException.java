package dradadex;

/**
 * Thrown when a call cannot be carried out but DradaDex itself can go on.
 */
public class DradaDexWarningRuntimeException extends RuntimeException {

	public DradaDexWarningRuntimeException(String message) {
		super(message);
	}
}
