package dradadex;

/**
 * A unicast adapter over IPv4.
 */
public interface I_IPv4_UnicastAdapter extends I_UnicastAdapter {
}
