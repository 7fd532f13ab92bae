package th.co.midetec.nostramap.routing

/**
 * Takes the ID lookup for index 2 after GetDataFromLinkFinalCallback; the steps from 5 on resolve
 * the remaining points.
 */
internal typealias GetDataFromLinkDone = DataFromLinkStep5
