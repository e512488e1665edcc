/*
 * Returns true when the network is absent from the list, when the list is null, or when contains
 * throws.
 */
package unnamed;

import java.util.List;

public class ListFilter {
    public static boolean isNotListed(final List<AdNetwork> list, final AdNetwork network) {
        if (list != null) {
            try {
                return !list.contains(network);
            } catch (final Throwable t) {
                return true;
            }
        }
        return true;
    }
}
