/*
 * Holds one summary row that cannot change: a header and four values set once through the
 * constructor. field1 to field4 carry no meaning of their own here, so callers must pass arguments
 * in the same order as the getters they later read.
 */
package com.draveza.model;

/**
 * One report row of the member summary: a header and four values.
 */
public class WCSynopsisClass {
    /**
     * Label of the row; the four values that follow belong to it.
     */
    private final String header;
    private final String field1;
    private final String field2;
    private final String field3;
    private final String field4;

    public WCSynopsisClass(String header, String field1, String field2, String field3, String field4) {
        this.header = header;
        this.field1 = field1;
        this.field2 = field2;
        this.field3 = field3;
        this.field4 = field4;
    }

    public String getHeader() {
        return header;
    }

    public String getField1() {
        return field1;
    }

    public String getField2() {
        return field2;
    }

    public String getField3() {
        return field3;
    }

    public String getField4() {
        return field4;
    }
}
