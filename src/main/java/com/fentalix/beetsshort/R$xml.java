/*
 * Holds the integer Android resource identifier of the network_config XML resource.
 */
package com.fentalix.beetsshort;

public final class R$xml {
    public static int network_config = 2132017156;
}
