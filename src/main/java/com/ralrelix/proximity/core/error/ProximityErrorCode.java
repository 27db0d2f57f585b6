/*
 * The proximity error codes; the only one is a JSON parse failure.
 */
package com.ralrelix.proximity.core.error;

public enum ProximityErrorCode {
    PROXIMITY_INTERNAL_JSON_PARSE_ERROR
}
