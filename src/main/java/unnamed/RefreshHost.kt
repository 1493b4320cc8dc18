package unnamed

/**
 * Host of a refresh whose events go to its collector, when it has one.
 */
interface RefreshHost {
    val collector: EventCollector?
}
