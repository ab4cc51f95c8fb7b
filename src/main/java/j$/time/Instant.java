/*
 * An immutable point on the timeline, stored as seconds from the epoch plus a nanosecond-of-second
 * part. Every factory and modifier funnels through create, which enforces the seconds bounds and
 * reuses EPOCH for zero. Field reads and writes dispatch on ChronoField ordinals. Time arithmetic
 * runs through the private plus, which hands normalization to ofEpochSecond. Instances order by
 * seconds, then nanos, and print through ISO_INSTANT.
 */
package j$.time;

import j$.time.chrono.ChronoLocalDate$_CC;
import j$.time.format.DateTimeFormatter;
import j$.time.temporal.ChronoField;
import j$.time.temporal.ChronoUnit;
import j$.time.temporal.Temporal;
import j$.time.temporal.TemporalAccessor;
import j$.time.temporal.TemporalAdjuster;
import j$.time.temporal.TemporalField;
import j$.time.temporal.TemporalQueries;
import j$.time.temporal.TemporalQuery;
import j$.time.temporal.TemporalUnit;
import j$.time.temporal.UnsupportedTemporalTypeException;
import j$.time.temporal.ValueRange;
import j$.time.temporal._$$Lambda$TemporalQueries$3N6L9QvDdFAqwaVrn_aaS7xD5Pc;
import j$.time.temporal._$$Lambda$TemporalQueries$70UJ_gKZVmUJD0zn63N5L4figc0;
import j$.time.temporal._$$Lambda$TemporalQueries$C5r2E2W4dAl2dfY1EtDAB20mNJc;
import j$.time.temporal._$$Lambda$TemporalQueries$Owblv93rHZCWhOjHyr3l9wRyV6M;
import j$.time.temporal._$$Lambda$TemporalQueries$Xf4hY1_wLoub8KCr5BIDpbvPr7Q;
import j$.time.temporal._$$Lambda$TemporalQueries$j5Q0_wjZRU0R6ytKRwFaU7380LE;
import j$.time.temporal._$$Lambda$TemporalQueries$s5GMqm6CjvOiDejJfmcnVWjHElY;

import java.io.Serializable;
import java.util.Objects;

public final class Instant implements Temporal, TemporalAdjuster, Comparable, Serializable {
    /**
     * A shared zero instance. create returns it whenever both seconds and nanos are 0, so zero
     * instants made by the factories are the same object.
     */
    public static final Instant EPOCH = new Instant(0, 0);
    private final long seconds;
    /**
     * The factories keep this within 0 to 999,999,999 by normalizing with floorMod.
     */
    private final int nanos;

    static {
        ofEpochSecond(-31557014167219200L, 0);
        ofEpochSecond(31556889864403199L, 999999999);
    }

    private Instant(long seconds, int nanos) {
        this.seconds = seconds;
        this.nanos = nanos;
    }

    /**
     * The single gate for new instances. ORing both parts detects zero cheaply, EPOCH is reused,
     * and seconds outside the two bounds raise DateTimeException. Callers must pass nanos that are
     * already normalized.
     */
    private static Instant create(long seconds, int nanos) {
        if ((((long) nanos) | seconds) == 0) {
            return EPOCH;
        }
        if (seconds >= -31557014167219200L && seconds <= 31556889864403199L) {
            return new Instant(seconds, nanos);
        }
        throw new DateTimeException("Instant exceeds minimum or maximum instant");
    }

    /**
     * An Instant is returned unchanged. Anything else must supply both the epoch-seconds and the
     * nano-of-second fields. A DateTimeException while reading them is rethrown with the source
     * and its type in the message, and a null argument fails in requireNonNull.
     */
    public static Instant from(TemporalAccessor temporal) {
        if (temporal instanceof Instant) {
            return (Instant) temporal;
        }
        Objects.requireNonNull(temporal, "temporal");
        try {
            return ofEpochSecond(temporal.getLong(ChronoField.INSTANT_SECONDS), (long) temporal.get(ChronoField.NANO_OF_SECOND));
        } catch (DateTimeException ex) {
            throw new DateTimeException("Unable to obtain Instant from TemporalAccessor: " + temporal + " of type " + temporal.getClass().getName(), ex);
        }
    }

    /**
     * Example: -1 ms gives floorDiv -1 and floorMod 999, so the result is second -1 plus
     * 999,000,000 nanos.
     */
    public static Instant ofEpochMilli(long epochMilli) {
        return create(Math.floorDiv(epochMilli, 1000), ((int) Math.floorMod(epochMilli, 1000)) * 1000000);
    }

    public static Instant ofEpochSecond(long epochSecond) {
        return create(epochSecond, 0);
    }

    /**
     * Example: (10, -1,500,000,000) gives floorDiv -2 and floorMod 500,000,000, so the result is
     * second 8 plus 500,000,000 nanos. addExact throws ArithmeticException on long overflow.
     */
    public static Instant ofEpochSecond(long epochSecond, long nanoAdjustment) {
        return create(Math.addExact(epochSecond, Math.floorDiv(nanoAdjustment, 1000000000)), (int) Math.floorMod(nanoAdjustment, 1000000000));
    }

    /**
     * Writes the seconds first and then the nanos onto the target.
     */
    public Temporal adjustInto(Temporal temporal) {
        return temporal.with(ChronoField.INSTANT_SECONDS, this.seconds).with(ChronoField.NANO_OF_SECOND, this.nanos);
    }

    public OffsetDateTime atOffset(ZoneOffset offset) {
        return OffsetDateTime.ofInstant(this, offset);
    }

    /**
     * Among ChronoFields, only epoch seconds and the nano, micro and milli of second are
     * supported. Other fields decide through isSupportedBy, and null gives false.
     */
    public boolean isSupported(TemporalField field) {
        boolean z = true;
        if (field instanceof ChronoField) {
            if (!(field == ChronoField.INSTANT_SECONDS || field == ChronoField.NANO_OF_SECOND)) {
                if (field == ChronoField.MICRO_OF_SECOND) {
                    return true;
                }
                if (field != ChronoField.MILLI_OF_SECOND) {
                    z = false;
                }
            }
            return z;
        }
        if (field == null || !field.isSupportedBy(this)) {
            z = false;
        }
        return z;
    }

    public ValueRange range(TemporalField field) {
        return ChronoLocalDate$_CC.$default$range(this, field);
    }

    /**
     * For ChronoFields the ordinal picks the result: 0 returns the nanos, 2 divides them by 1,000
     * and 4 by 1,000,000. So 123,456,789 nanos read as 123,456,789, 123,456 and 123. Other fields
     * compute their value with getFrom and are checked against range.
     */
    public int get(TemporalField field) {
        if (!(field instanceof ChronoField)) {
            return range(field).checkValidIntValue(field.getFrom(this), field);
        }
        int ordinal = ((ChronoField) field).ordinal();
        if (ordinal == 0) {
            return this.nanos;
        }
        if (ordinal != 2) {
            if (ordinal == 4) {
                return this.nanos / 1000000;
            }
            if (ordinal == 28) {
                ChronoField.INSTANT_SECONDS.checkValidIntValue(this.seconds);
            }
            throw new UnsupportedTemporalTypeException("Unsupported field: " + field);
        }
        return this.nanos / 1000;
    }

    /**
     * Uses the same ordinal mapping as get, widened to long, and ordinal 28 returns the full epoch
     * seconds. Fields that are not ChronoFields compute their own value.
     */
    public long getLong(TemporalField field) {
        int value;
        if (!(field instanceof ChronoField)) {
            return field.getFrom(this);
        }
        int ordinal = ((ChronoField) field).ordinal();
        if (ordinal != 0) {
            if (ordinal == 2) {
                value = this.nanos / 1000;
            } else if (ordinal != 4) {
                if (ordinal == 28) {
                    return this.seconds;
                }
                throw new UnsupportedTemporalTypeException("Unsupported field: " + field);
            } else {
                value = this.nanos / 1000000;
            }
            return (long) value;
        }
        return (long) this.nanos;
    }

    public long getEpochSecond() {
        return this.seconds;
    }

    public int getNano() {
        return this.nanos;
    }

    public Temporal with(TemporalAdjuster adjuster) {
        return (Instant) adjuster.adjustInto(this);
    }

    /**
     * After checkValidValue, the ordinal picks which part to replace. Micro and milli inputs are
     * scaled to nanos, and the new value goes through create. When the scaled value already
     * matches, this same instance is returned.
     */
    public Temporal with(TemporalField field, long newValue) {
        if (!(field instanceof ChronoField)) {
            return (Instant) field.adjustInto(this, newValue);
        }
        ChronoField f = (ChronoField) field;
        f.checkValidValue(newValue);
        int ordinal = f.ordinal();
        if (ordinal != 0) {
            if (ordinal != 2) {
                if (ordinal != 4) {
                    if (ordinal != 28) {
                        throw new UnsupportedTemporalTypeException("Unsupported field: " + field);
                    } else if (newValue != this.seconds) {
                        return create(newValue, this.nanos);
                    }
                } else if (((int) newValue) * 1000000 != this.nanos) {
                    return create(this.seconds, ((int) newValue) * 1000000);
                }
            } else if (((int) newValue) * 1000 != this.nanos) {
                return create(this.seconds, ((int) newValue) * 1000);
            }
        } else if (((int) newValue) != this.nanos) {
            return create(this.seconds, (int) newValue);
        }
        return this;
    }

    /**
     * Cases 0 to 3 split the amount into seconds and a nano remainder by their divisors. For
     * example, 2,500,000 in case 1 becomes 2 seconds and 500,000,000 nanos. Cases 4 to 7 convert
     * to seconds with multiplyExact, which throws ArithmeticException on overflow.
     */
    public Instant plus(long amountToAdd, TemporalUnit unit) {
        if (!(unit instanceof ChronoUnit)) {
            return (Instant) unit.addTo(this, amountToAdd);
        }
        switch (((ChronoUnit) unit).ordinal()) {
            case 0:
                return plus(0, amountToAdd);
            case 1:
                return plus(amountToAdd / 1000000, (amountToAdd % 1000000) * 1000);
            case 2:
                return plus(amountToAdd / 1000, (amountToAdd % 1000) * 1000000);
            case 3:
                return plus(amountToAdd, 0);
            case 4:
                return plusSeconds(Math.multiplyExact(amountToAdd, 60));
            case 5:
                return plusSeconds(Math.multiplyExact(amountToAdd, 3600));
            case 6:
                return plusSeconds(Math.multiplyExact(amountToAdd, 43200));
            case 7:
                return plusSeconds(Math.multiplyExact(amountToAdd, 86400));
            default:
                throw new UnsupportedTemporalTypeException("Unsupported unit: " + unit);
        }
    }

    public Instant plusSeconds(long secondsToAdd) {
        return plus(secondsToAdd, 0);
    }

    /**
     * Returns this when nothing is added. Otherwise the nano sum may leave the 0 to 999,999,999
     * range, and ofEpochSecond carries the excess. For example, 800,000,000 plus 300,000,000 nanos
     * adds 1 second and leaves 100,000,000.
     */
    private Instant plus(long secondsToAdd, long nanosToAdd) {
        if ((secondsToAdd | nanosToAdd) == 0) {
            return this;
        }
        return ofEpochSecond(Math.addExact(Math.addExact(this.seconds, secondsToAdd), nanosToAdd / 1000000000), (nanosToAdd % 1000000000) + ((long) this.nanos));
    }

    /**
     * Rounds down to the millisecond. Example: seconds -1 and nanos 500,000,000 take the negative
     * branch and give (0 × 1000) + (500 − 1000) = -500.
     */
    public long toEpochMilli() {
        long millis;
        long millis2;
        long secs = this.seconds;
        if (secs < 0) {
            int nanoPart = this.nanos;
            if (nanoPart > 0) {
                millis = Math.multiplyExact(secs + 1, 1000);
                millis2 = (long) ((nanoPart / 1000000) - 1000);
                return Math.addExact(millis, millis2);
            }
        }
        millis = Math.multiplyExact(this.seconds, 1000);
        millis2 = (long) (this.nanos / 1000000);
        return Math.addExact(millis, millis2);
    }

    public int compareTo(Object other) {
        return compareTo((Instant) other);
    }

    /**
     * Orders by seconds, then by nanos. The subtraction stays small because both nano values lie
     * in the normalized range.
     */
    public int compareTo(Instant otherInstant) {
        int cmp = Long.compare(this.seconds, otherInstant.seconds);
        if (cmp != 0) {
            return cmp;
        }
        return this.nanos - otherInstant.nanos;
    }

    public boolean equals(Object otherInstant) {
        if (this == otherInstant) {
            return true;
        }
        if (!(otherInstant instanceof Instant)) {
            return false;
        }
        Instant other = (Instant) otherInstant;
        if (this.seconds != other.seconds || this.nanos != other.nanos) {
            return false;
        }
        return true;
    }

    /**
     * Folds the 64-bit seconds into 32 bits by XORing the two halves, then adds the nanos times
     * 51.
     */
    public int hashCode() {
        long secs = this.seconds;
        return ((int) (secs ^ (secs >>> 32))) + (this.nanos * 51);
    }

    /**
     * Compares the query by identity with seven shared TemporalQueries instances. The first yields
     * the nanosecond unit and the other six yield null. Any other query computes its result from
     * this instance.
     */
    public Object query(TemporalQuery query) {
        int i = TemporalQueries.$r8$clinit;
        if (query == _$$Lambda$TemporalQueries$Xf4hY1_wLoub8KCr5BIDpbvPr7Q.INSTANCE) {
            return ChronoUnit.NANOS;
        }
        if (query == _$$Lambda$TemporalQueries$70UJ_gKZVmUJD0zn63N5L4figc0.INSTANCE || query == _$$Lambda$TemporalQueries$Owblv93rHZCWhOjHyr3l9wRyV6M.INSTANCE || query == _$$Lambda$TemporalQueries$s5GMqm6CjvOiDejJfmcnVWjHElY.INSTANCE || query == _$$Lambda$TemporalQueries$C5r2E2W4dAl2dfY1EtDAB20mNJc.INSTANCE || query == _$$Lambda$TemporalQueries$3N6L9QvDdFAqwaVrn_aaS7xD5Pc.INSTANCE || query == _$$Lambda$TemporalQueries$j5Q0_wjZRU0R6ytKRwFaU7380LE.INSTANCE) {
            return null;
        }
        return query.queryFrom(this);
    }

    public String toString() {
        return DateTimeFormatter.ISO_INSTANT.format(this);
    }
}
