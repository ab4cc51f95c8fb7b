// Stand-in for Google Fit's data type (com.google.android.gms:play-services-fitness, not served); see ../Fitness.kt.
package com.google.android.gms.fitness.data;

public final class DataType {
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", Field.FIELD_STEPS);
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", Field.FIELD_STEPS);

    private final String name;
    private final Field[] fields;

    private DataType(String name, Field... fields) {
        this.name = name;
        this.fields = fields;
    }

    public String getName() {
        return name;
    }

    /**
     * An array here; Google Fit's DataType.getFields() returns a List of Field.
     */
    public Field[] getFields() {
        return fields;
    }
}
