// Stand-in for the exalge2 library, which no registry serves: an ordered set of bases.
package exalge2;

import java.util.LinkedHashSet;

public class ExBaseSet extends LinkedHashSet<ExBase> {
}
