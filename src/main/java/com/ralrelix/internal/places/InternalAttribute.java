package com.ralrelix.internal.places;

import com.ralrelix.protocol.ProtocolPlaceAttribute;

/**
 * One key and value of an InternalPlace, copied from the protocol place's attribute.
 */
public class InternalAttribute extends ProtocolPlaceAttribute {
}
