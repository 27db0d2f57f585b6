/*
 * Builds a Push whose pushType matches a communication type. INSTANT_PUSH maps to INSTANT and
 * TIME_TRIGGERED maps to TIME_TRIGGERED. For any other type, this method returns a Push on which
 * it sets nothing.
 */
package com.ralrelix.internal.communication;

import com.ralrelix.android.Push;
import com.ralrelix.internal.util.PropertySetter;

public final class PushMapper {
    /**
     * The property is addressed by its string name, pushType, so that string must match the
     * property name in Push.
     */
    static final PropertySetter<Push> pushFieldSetter = new PropertySetter<Push>(Push.class);

    public static Push toPush(InternalCommunication.CommunicationType communicationType) {
        Push push = new Push();
        if (communicationType == InternalCommunication.CommunicationType.INSTANT_PUSH) {
            pushFieldSetter.setIfNotNull(push, "pushType", Push.PushType.INSTANT);
        } else if (communicationType == InternalCommunication.CommunicationType.TIME_TRIGGERED) {
            pushFieldSetter.setIfNotNull(push, "pushType", Push.PushType.TIME_TRIGGERED);
        }
        return push;
    }
}
