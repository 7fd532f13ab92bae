/*
 * Stand-in for Realm Java's io.realm.Case (see Realm.java): whether a string condition minds case.
 */
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
