// Stand-in for the exalge2 library, which no registry serves: transfer rates from a source base
// to its destination bases, for Exalge.aggreTransfer.
package exalge2;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class TransTable {

    final Map<ExBase, Map<ExBase, BigDecimal>> rates = new LinkedHashMap<>();

    public void put(ExBase from, ExBase to, BigDecimal rate) {
        rates.computeIfAbsent(from, key -> new LinkedHashMap<>()).put(to, rate);
    }
}
