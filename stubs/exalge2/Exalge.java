// Stand-in for the exalge2 library, which no registry serves: an exchange-algebra value, a sum of
// terms each made of a base and a BigDecimal value. Divisions use MathContext.DECIMAL128.
package exalge2;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Exalge {

    private final Map<ExBase, BigDecimal> terms = new LinkedHashMap<>();

    private Exalge() {
    }

    public Exalge(ExBase base, BigDecimal value) {
        terms.put(base, value);
    }

    private void add(ExBase base, BigDecimal value) {
        terms.merge(base, value, BigDecimal::add);
    }

    private static BigDecimal total(Collection<BigDecimal> values) {
        return values.stream().reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /** The value on a base, zero where there is no term. */
    public BigDecimal getValue(ExBase base) {
        return terms.getOrDefault(base, BigDecimal.ZERO);
    }

    public boolean isEmpty() {
        return terms.isEmpty();
    }

    public ExBaseSet getBases() {
        ExBaseSet bases = new ExBaseSet();
        bases.addAll(terms.keySet());
        return bases;
    }

    /** Each term moves to its base with the hat flipped. */
    public Exalge inverse() {
        Exalge result = new Exalge();
        terms.forEach((base, value) -> result.add(base.flipHat(), value));
        return result;
    }

    /** Each value divided by the norm. */
    public Exalge normalization() {
        BigDecimal norm = norm();
        Exalge result = new Exalge();
        terms.forEach((base, value) -> result.add(base, value.divide(norm, MathContext.DECIMAL128)));
        return result;
    }

    /** The sum of the values. */
    public BigDecimal norm() {
        return total(terms.values());
    }

    public static Exalge sum(Collection<? extends Exalge> aalges) {
        Exalge result = new Exalge();
        for (Exalge aalge : aalges) {
            aalge.terms.forEach(result::add);
        }
        return result;
    }

    /** A term on a source base goes to each destination as value times rate. */
    public Exalge aggreTransfer(TransTable table) {
        return transfer(table.rates, false);
    }

    /** A term on a source base is shared among its destinations in proportion to their weights. */
    public Exalge divideTransfer(TransMatrix matrix) {
        return transfer(matrix.weights, true);
    }

    private Exalge transfer(Map<ExBase, Map<ExBase, BigDecimal>> table, boolean share) {
        Exalge result = new Exalge();
        terms.forEach((base, value) -> {
            Map<ExBase, BigDecimal> destinations = table.get(base);
            if (destinations == null) {
                result.add(base, value);
                return;
            }
            BigDecimal whole = total(destinations.values());
            destinations.forEach((to, rate) -> {
                BigDecimal moved = value.multiply(rate);
                result.add(to, share ? moved.divide(whole, MathContext.DECIMAL128) : moved);
            });
        });
        return result;
    }
}
