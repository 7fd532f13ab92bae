package th.co.midetec.nostramap.login

/**
 * A key shared at top level across the login package.
 */
val USER_PROFILE = "user"
