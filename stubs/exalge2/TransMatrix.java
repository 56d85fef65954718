// Stand-in for the exalge2 library, which no registry serves: weights by which a source base is
// shared among its destination bases, for Exalge.divideTransfer.
package exalge2;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class TransMatrix {

    final Map<ExBase, Map<ExBase, BigDecimal>> weights = new LinkedHashMap<>();

    public void put(ExBase from, ExBase to, BigDecimal weight) {
        weights.computeIfAbsent(from, key -> new LinkedHashMap<>()).put(to, weight);
    }
}
