/*
 * Contract for producing an identifier string each time generate is called.
 */
package com.ralrelix.internal.util;

public interface IdGenerator
{
    String generate();
}
