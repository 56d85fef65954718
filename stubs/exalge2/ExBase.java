// Stand-in for the exalge2 library, which no registry serves: an exchange-algebra base
// (name, hat, unit, time, subject).
package exalge2;

import java.util.Objects;

public class ExBase {

    private final String name;
    private final boolean hat;
    private final String unit;
    private final String time;
    private final String subject;

    public ExBase(String name, boolean hat, String unit, String time, String subject) {
        this.name = name;
        this.hat = hat;
        this.unit = unit;
        this.time = time;
        this.subject = subject;
    }

    /** The same base with the hat flipped. */
    ExBase flipHat() {
        return new ExBase(name, !hat, unit, time, subject);
    }

    public boolean isHat() {
        return hat;
    }

    public boolean isNoHat() {
        return !hat;
    }

    public String getNameKey() {
        return name;
    }

    public String getUnitKey() {
        return unit;
    }

    public String getTimeKey() {
        return time;
    }

    public String getSubjectKey() {
        return subject;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ExBase)) {
            return false;
        }
        ExBase other = (ExBase) obj;
        return hat == other.hat && Objects.equals(name, other.name) && Objects.equals(unit, other.unit)
                && Objects.equals(time, other.time) && Objects.equals(subject, other.subject);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, hat, unit, time, subject);
    }
}
