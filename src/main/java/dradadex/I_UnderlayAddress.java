package dradadex;

/**
 * The address of one adapter in the underlying network.
 */
public interface I_UnderlayAddress extends I_NetworkAddress {
}
