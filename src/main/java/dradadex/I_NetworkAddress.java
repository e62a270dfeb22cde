package dradadex;

/**
 * An address an adapter can send to; its bytes can be carried in a message and read back.
 */
public interface I_NetworkAddress {

	byte[] getBytes();
}
