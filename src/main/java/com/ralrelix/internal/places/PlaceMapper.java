/*
 * Converts a protocol place into an internal place by copying id, uuid, name, domain, entry delay
 * and attributes, either into a new instance or into one the caller supplies.
 */
package com.ralrelix.internal.places;

import com.ralrelix.protocol.ProtocolPlace;
import com.ralrelix.protocol.ProtocolPlaceAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a helper Class that converts a ProtocolPlace into an InternalPlace.
 */
public final class PlaceMapper {

    public static InternalPlace toInternalPlace(ProtocolPlace place) {
        return copyInto(place, new InternalPlace());
    }

    /**
     * Overwrites only these fields, so the target's visit id, times, beacon and geofence state
     * stay as they were; when the source attributes are null, the target keeps its old list.
     */
    public static InternalPlace copyInto(ProtocolPlace place, InternalPlace internalPlace) {
        internalPlace.setId(place.getId());
        internalPlace.setUuid(place.getUuid());
        internalPlace.setName(place.getName());
        internalPlace.setDomain(place.getDomain());
        internalPlace.setEntryDelayInSeconds(place.getEntryDelayInSeconds());

        if (place.getAttributes() != null) {

            List<InternalAttribute> newAttrList = new ArrayList<InternalAttribute>();
            for (ProtocolPlaceAttribute attribute : place.getAttributes()) {
                InternalAttribute newAttribute = new InternalAttribute();
                newAttribute.setKey(attribute.getKey());
                newAttribute.setValue(attribute.getValue());
                newAttrList.add(newAttribute);
            }
            internalPlace.setAttributes(newAttrList);
        }
        return internalPlace;
    }


}
