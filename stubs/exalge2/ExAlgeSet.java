// Stand-in for the exalge2 library, which no registry serves: an ordered set of Exalge.
package exalge2;

import java.util.LinkedHashSet;

public class ExAlgeSet extends LinkedHashSet<Exalge> {

    /** The union of the members' bases, in order. */
    public ExBaseSet getBases() {
        ExBaseSet bases = new ExBaseSet();
        for (Exalge aalge : this) {
            bases.addAll(aalge.getBases());
        }
        return bases;
    }
}
