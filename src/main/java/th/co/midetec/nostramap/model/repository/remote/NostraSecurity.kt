/*
 * Mutable holder for a certificate byte array, null until set, and a token string, empty until
 * set.
 */
package th.co.midetec.nostramap.model.repository.remote

class NostraSecurity {
    var mCert: ByteArray? = null
    var mToken: String = ""
}
