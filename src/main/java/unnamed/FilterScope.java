package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * What NodeFilter.filter works over: the nodes, the predicate that keeps a node (it answers
 * Boolean.TRUE) and the collector that receives the kept ones.
 */
public final class FilterScope {
    public final Iterable nodes;
    public final Function1 predicate;
    public final FlowCollector2 collector;

    public FilterScope(Iterable nodes, Function1 predicate, FlowCollector2 collector) {
        this.nodes = nodes;
        this.predicate = predicate;
        this.collector = collector;
    }
}
