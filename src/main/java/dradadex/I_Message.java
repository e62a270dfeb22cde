package dradadex;

/**
 * A message the adapters carry. Messages are the caller's; an adapter only sends its bytes.
 */
public interface I_Message {

	byte[] toByteArray();
}
