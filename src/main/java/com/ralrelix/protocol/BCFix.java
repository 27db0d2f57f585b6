/*
 * Pairs a breadcrumb id with its Fix. The fields are set by the public constructor, or through the
 * private no-argument one by reflection.
 */
package com.ralrelix.protocol;

import com.ralrelix.location.established.Fix;
import com.ralrelix.proguard.Keep;

/**
 * A breadcrumb: one location fix under its own id, kept until it has been uploaded.
 */
public class BCFix implements Keep {
    private String id;
    private Fix fix;

    private BCFix() {
    }

    public BCFix(String id, Fix fix) {
        this.id = id;
        this.fix = fix;
    }

    public String getId() {
        return id;
    }

    public Fix getFix() {
        return fix;
    }
}
