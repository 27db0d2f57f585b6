/*
 * Supplies IDs as the string form of a random UUID: 36 characters, including hyphens.
 */
package com.ralrelix.internal.util;

import java.util.UUID;

public final class UuidGenerator implements IdGenerator
{

    @Override
    public final String generate()
    {
        return UUID.randomUUID().toString();
    }

}
