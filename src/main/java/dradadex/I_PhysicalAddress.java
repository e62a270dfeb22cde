package dradadex;

/**
 * The physical address of a node: reaches its node adapter and its socket adapter.
 */
public interface I_PhysicalAddress extends I_NetworkAddress {
}
