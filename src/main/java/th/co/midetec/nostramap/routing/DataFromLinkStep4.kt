package th.co.midetec.nostramap.routing

/**
 * The link chain's step 4 is the final callback of the first points: DataFromLinkStep5 reaches the
 * earlier steps through its `outer` links.
 */
internal typealias DataFromLinkStep4 = GetDataFromLinkFinalCallback
