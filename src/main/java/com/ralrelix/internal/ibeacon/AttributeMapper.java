/*
 * Copies the key and value of each Attribute into a new ProtocolPlaceAttribute, keeping the input
 * order.
 */
package com.ralrelix.internal.ibeacon;

import com.ralrelix.protocol.ProtocolPlaceAttribute;
import com.ralrelix.protocol.ibeacon.Attribute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AttributeMapper {

	/**
	 * Always returns a new list, never null. A null or empty input gives an empty list.
	 */
	static List<ProtocolPlaceAttribute> convertAttributes(List<Attribute> attrs) {
		List<ProtocolPlaceAttribute> protoPlaceAttrs = new ArrayList<ProtocolPlaceAttribute>(); 
		if (attrs != null) {
			if (!attrs.isEmpty()) {
				Iterator<Attribute> attributeIter = attrs.iterator();
				while (attributeIter.hasNext()) {
					Attribute attribute = attributeIter.next();
					ProtocolPlaceAttribute protoPlaceAttr = new ProtocolPlaceAttribute();	
					protoPlaceAttr.setKey(attribute.getKey());
					protoPlaceAttr.setValue(attribute.getValue());
					protoPlaceAttrs.add(protoPlaceAttr);
				}
			} 
		}
		return protoPlaceAttrs;
	}
}
